package com.garrilix.feed

import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleRegistry
import com.common.withdraw.R
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.backend.Backend
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.garrilix.feed.R as F

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    private val s get() = Backend.state

    /**
     * bound is added to, never replaced; in the tests below, pay type 1 is WeChat and 2 is Alipay.
     */
    private fun home(money: Double = 1.0, lq: Int = 3, phone: Boolean = true, bound: List<Int> = listOf(1, 2)): MainActivity {
        s.money = money; s.lqNum = lq; s.phoneVerified = phone; s.bound += bound
        return launch().also { it.window.decorView.byText("提现").click() }
    }

    /**
     * The dialog is the first child of the activity's first fragment; this is null once the dialog
     * has closed.
     */
    private fun dlg(a: Activity) = (a as FragmentActivity).supportFragmentManager.fragments[0]
        .childFragmentManager.fragments.firstOrNull() as WithdrawDialogFragment?

    private fun tap(t: String) = popup()!!.byText(t).click()

    /**
     * Prefers the showing XPopup popup, else the latest showing dialog; with neither it throws.
     */
    private fun text(id: Int) = (popup() ?: latestDialog()!!.window!!.decorView).findViewById<TextView>(id).text.toString()

    private fun pay(a: Activity, t: String = "支付宝") {
        dlg(a)!!.mDatabind.btnWithdraw.click()
        tap(t); tap("确认提现")
    }

    private fun success(a: Activity, icon: Int, amount: String, button: String) {
        val p = popup() as WithdrawSuccessNewDialog
        assertEquals("+$amount", text(R.id.tv_amount))
        assertEquals(icon, shadowOf(p.findViewById<TextView>(R.id.tv_status).compoundDrawablesRelative[0]).createdFromResId)
        assertEquals("收到一个新的提现任务\n再领取3个红包即可再次提现", text(R.id.tv_detail))
        // The backend allows three withdrawals a day, so after a first withdrawal this expects 2.
        assertEquals("今日还可提现${3 - s.withdrawsToday}次", text(R.id.tv_footer))
        val (top, footer) = listOf(R.id.tv_status, R.id.tv_footer).map { p.findViewById<View>(it) }
        // Gives the window y of a view's top; the status line and footer must fit inside the
        // dialog window.
        val y = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        assertTrue(y(top) >= 0 && y(footer) + footer.height <= p.dialog!!.window!!.decorView.height)
        tap(button)
        assertNull(popup())
        assertNull(dlg(a))
    }

    @Test
    fun entryForms() {
        // With 1 of 3 reds the entry shows the task popup instead; lqNum is raised before 去完成 so
        // the next screen can open the dialog.
        val a = home(lq = 1)
        assertTrue(popup() is WithdrawTaskDialog)
        assertEquals(listOf("提现任务", "已领取红包 1/3，再领取2个即可提现", "去完成"), texts(popup()))
        s.lqNum = 3
        tap("去完成")
        val c = next(a)
        val money = c.findViewById<View>(F.id.include_money)
        money.click()
        assertEquals("1.0元", dlg(c)!!.mDatabind.tvMoney.text.toString())
        // Changed while the dialog is open; after closing, the balance reads 5.00, and with lqNum
        // 1 the entry opens a popup ending in 知道了.
        s.money = 5.0; s.lqNum = 1
        dlg(c)!!.mDatabind.btnClose.click()
        assertNull(dlg(c))
        assertEquals("余额 5.00元", c.findViewById<TextView>(F.id.tv_money).text.toString())
        money.click()
        assertEquals("知道了", texts(popup()).last())
        tap("知道了")
        assertNull(popup())
    }

    @Test
    fun tooLowNoneLeft() {
        // 0.1 is under the 0.3 minimum (code 1); later, three withdrawals today give code 2.
        val a = home(money = 0.1)
        dlg(a)!!.mDatabind.btnWithdraw.click()
        tap("取消")
        assertNull(popup())
        pay(a)
        assertEquals("账户红包余额不足", text(R.id.tv_title))
        tap("我知道了")
        s.money = 1.0; s.withdrawsToday = 3
        pay(a)
        assertEquals("可提现次数不足", text(R.id.tv_title))
    }

    @Test
    fun bindWechat() {
        val a = home(bound = listOf())
        pay(a, "微信")
        assertTrue(popup() is PayBindDialog)
        assertEquals("微信打款失败", text(R.id.tv_title))
        tap("去绑定")
        assertEquals(setOf(1), s.bound)
        success(a, R.mipmap.icon_success_wx, "1.0", "继续赚钱")
        assertEquals(0.0, s.money, 0.0)
    }

    @Test
    fun bigVerifyOnce() {
        // 60 reaches the 50 big-withdrawal threshold; after the verify dialog is closed, the
        // second try ends in success.
        val a = home(money = 60.0)
        pay(a)
        assertEquals("本次提现60.00元，金额较大，需验证后到账", text(R.id.tv_msg))
        latestDialog()!!.findViewById<View>(R.id.closeIv).click()
        assertNull(latestDialog())
        pay(a)
        success(a, R.mipmap.icon_success_zfb, "60.0", "知道了")
    }

    @Test
    fun phonePermission() {
        val a = home(money = 60.0, phone = false)
        pay(a)
        latestDialog()!!.findViewById<View>(R.id.verify_btn).click()
        // Result 0 is PERMISSION_GRANTED, which lets the withdrawal finish with the phone marked
        // verified.
        val r = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(READ_PHONE_STATE), r.requestedPermissions.toList())
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, intArrayOf(0))
        idle()
        assertTrue(s.phoneVerified)
        success(a, R.mipmap.icon_success_zfb, "60.0", "知道了")
    }

    @Test
    fun adThenContinue() {
        // One earlier withdrawal makes the backend ask for an ad; closing the ad dialog completes
        // binding, phone check and withdrawal.
        shadowOf(getApplication()).grantPermissions(READ_PHONE_STATE)
        s.withdrawsToday = 1
        val a = home(phone = false, bound = listOf())
        pay(a)
        assertEquals("支付宝打款失败", text(R.id.tv_title))
        tap("去绑定")
        val ad = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("激励视频广告", shadowOf(ad).message)
        ad.getButton(AlertDialog.BUTTON_POSITIVE).click()
        assertTrue(s.phoneVerified)
        assertEquals(setOf(2), s.bound)
        success(a, R.mipmap.icon_success_zfb, "1.0", "继续赚钱")
    }

    @Test
    fun networkObserver() {
        s.lqNum = 3
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
        c.get().window.decorView.byText("提现").performClick()
        // idle(0) runs only work due now, so the count is read before 300 ms of fake time pass,
        // after which one more observer is expected.
        idle(0)
        val life = dlg(c.get())!!.viewLifecycleOwner.lifecycle as LifecycleRegistry
        val n = life.observerCount
        idle(300)
        assertEquals(n + 1, life.observerCount)
        // Pausing and resuming must not add another observer.
        c.pause().resume()
        idle()
        assertEquals(n + 1, life.observerCount)
        assertTrue(NetworkStateManager.instance.mNetworkStateCallback.hasActiveObservers())
    }
}
