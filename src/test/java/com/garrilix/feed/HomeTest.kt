/*
 * Robolectric tests for the home page: its first load, failed load and retry, the once-per-day
 * interstitial, the red paper rows and their jumps, the top bar views, the banner and the WeChat
 * login result. Most tests post events through post, which idles afterwards so the page has
 * updated before asserting. item finds a row of rv_red_paper by a text inside it, and shows gives
 * the texts of the whole window in order.
 */
package com.garrilix.feed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.backend.Backend
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.ui.fragment.UserSettingFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SpHelper
import unnamed.TaskJumpHelper
import unnamed.UserInfoHelper
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun started() = shadowOf(app).nextStartedActivity
    private fun Activity.shows() = texts(window.decorView)
    private fun Activity.v(id: Int) = findViewById<View>(id)
    private fun MainActivity.home() = supportFragmentManager.fragments[0] as FeedHomeFragment
    private fun Activity.item(name: String) = findViewById<RecyclerView>(R.id.rv_red_paper).findContainingItemView(window.decorView.byText(name))!!
    private fun post(e: Any) = EventBus.getDefault().post(e).also { idle() }

    @Test fun load() {
        val a = launch()
        val name = UserInfoHelper.getInstance().nickName
        // The first seven texts in order: nickname, two bar items, balance, withdraw, and the
        // first group row.
        assertEquals(listOf(name, "客服", "设置", "0.0元", "提现", "新人红包群", "去领取"), a.shows().take(7))
        assertEquals(Backend.state.avatar, UserInfoHelper.getInstance().avatar)
        Backend.state.money = 1.5
        // Posting UpdateUserInfoEvent reloads the balance from Backend.state.
        post(UpdateUserInfoEvent())
        assertTrue("1.5元" in a.shows())
        // Setting mainResult directly to this result hides tv_kefu.
        a.home().mViewModel.mainResult.value = Resource(Status.SUCCESS, DDHLMainModel.Result("x", 2.0, ""))
        assertEquals(View.GONE, a.v(R.id.tv_kefu).visibility)
    }

    @Test fun failedLoadRetry() {
        val on = online()
        net(null)
        val a = launch()
        // Offline, only the error text and retry button show.
        assertEquals(listOf("网络连接失败，请稍后重试", "重新加载"), a.shows())
        a.v(R.id.tv_withdraw).click()
        // A withdraw tap while the load failed opens no dialog.
        assertNull(latestDialog())
        net(on)
        a.v(R.id.state_retry).click()
        assertEquals("新人红包群", a.shows()[5])
    }

    @Test fun interstitialOncePerDay() {
        val a = launch()
        assertTrue("插屏广告 10016" in texts(latestDialog()!!.window!!.decorView))
        latestDialog()!!.dismiss()
        post(UpdateUserInfoEvent())
        assertNull(latestDialog())
        // Moves the last shown time back 172,800,000 ms, that is 48 hours, so the next refresh
        // shows the interstitial again.
        SpHelper.putLong("DDYL_LAST_MAIN_AD_TIME", System.currentTimeMillis() - 172_800_000)
        post(UpdateUserInfoEvent())
        assertNotNull(latestDialog())
    }

    @Test fun itemJumps() {
        val a = launch()
        latestDialog()!!.dismiss()
        a.item("福利红包群").click()
        // After its tap the row shows an opened mark.
        assertTrue("已打开" in texts(a.item("福利红包群")))
        val f = (next(a) as FragmentActivity).supportFragmentManager.fragments[0] as ChatGroupFragment
        assertEquals(listOf(2, "福利红包群", true),
            f.requireArguments().run { listOf(get("chat_group_type"), get("chat_group_name"), get("chat_group_is_legal_jump")) })
        a.item("九宫格抽奖").click()
        (a.supportFragmentManager.findFragmentByTag("nine_lottery") as NineLotteryFragment).dismiss()
        a.item("广告红包").click()
        val p = popup()
        assertTrue(p is ADPlanRedPaperDialog)
        // This jump starts no activity and leaves the same popup on top.
        TaskJumpHelper.jump(a, 9, "x")
        idle()
        assertNull(started())
        assertSame(p, popup())
    }

    @Test fun clickProxy() {
        val a = launch()
        a.v(R.id.tv_setting).click()
        assertTrue((next(a) as FragmentActivity).supportFragmentManager.fragments[0] is UserSettingFragment)
        a.v(R.id.tv_kefu).click()
        val i = started()
        assertEquals(listOf("${Backend.HOST}/kefu", "人工客服"), listOf(i.getStringExtra("url"), i.getStringExtra("title")))
        a.v(R.id.tv_withdraw).click()
        val d = popup() as WithdrawTaskDialog
        assertEquals(listOf(1, "新人红包群"), listOf(d.type, d.name))
        // With no reds taken the withdraw popup shows 0 of 3.
        assertTrue("已领取红包 0/3，再领取3个即可提现" in texts(d))
        Backend.state.lqNum = 3
        post(UpdateUserInfoEvent())
        a.v(R.id.tv_withdraw).click()
        // With three reds taken, withdraw opens WithdrawDialogFragment in the home fragment
        // instead of the task popup.
        assertTrue(a.home().childFragmentManager.fragments.single() is WithdrawDialogFragment)
    }

    @Test fun banner() {
        val first = launch()
        // The first launch shows no banner; a second launch fills the banner container.
        assertEquals(0, first.findViewById<ViewGroup>(R.id.fl_banner_ad).childCount)
        assertEquals(listOf("广告 · 首页"), texts(launch().v(R.id.fl_banner_ad)))
    }

    @Test fun wechatLogin() {
        val a = launch()
        assertEquals("微信登录成功", toast())
        val name = UserInfoHelper.getInstance().nickName
        assertTrue(name.startsWith("微信用户") && name in a.shows())
        assertFalse(UserManager.config.isIs_show_wechat_sign_in)
        // A refused WeChat login gives a failure toast and leaves the nickname shown unchanged.
        post(BindWXEvent("wx_refused", "HOME_PAGE"))
        assertEquals("微信登录失败", toast())
        assertEquals(name, a.shows()[0])
    }
}
