/*
 * Robolectric tests for the chat group page. The top-level helpers open a group by tapping the
 * home row that holds its name, then reach the page's ChatGroupFragment and the items of its
 * MultiTypeAdapter, so tests can assert on texts, counts and bean types. Timing is driven with
 * idle(ms), and backend data is changed through Backend.state and net(...) before or between
 * steps, so the order of these calls decides what each assertion sees. showing counts the visible
 * dialogs whose window text contains a string.
 */
package com.garrilix.feed

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.garrilix.backend.Backend
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.UserInfoHelper

/**
 * Indexed by group type, so index 0 is a placeholder and types 1 to 3 map to the three home rows;
 * any other type throws IndexOutOfBoundsException.
 */
private val NAMES = listOf("", "新人红包群", "福利红包群", "拼手速红包群")

/** Opens chat group [type] from its home red-paper item. */
fun MainActivity.chat(type: Int): FragmentActivity {
    (window.decorView.byText(NAMES[type]).parent as View).click()
    // The click goes to the parent of the name's view, which is the whole row; the cast assumes
    // the started page is a FragmentActivity.
    return next(this) as FragmentActivity
}

/** The app's start, then chat group [type]; [arrange] runs before the tap. */
fun chat(type: Int, arrange: () -> Unit = {}) = launch().also { arrange() }.chat(type)

/**
 * Assumes the page hosts one fragment at index 0 and that it is a ChatGroupFragment; the cast
 * throws otherwise.
 */
val FragmentActivity.frag get() = supportFragmentManager.fragments[0] as ChatGroupFragment
/**
 * Read again on each access, so counts compared across idle() calls see the adapter's current
 * items; pullRefresh copies the list with toList() to keep a snapshot.
 */
val FragmentActivity.items get() = (frag.mDatabind.rvMessage.adapter as MultiTypeAdapter).items
/**
 * Keeps list order, which the destructuring of reds() in ChatRedTest relies on.
 */
fun FragmentActivity.reds() = items.filterIsInstance<MessageLeftRedEnvelopeBean>()
fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun FragmentActivity.v(id: Int): View = findViewById(id)
/**
 * Counts rather than checks, so an assertEquals(1, ...) fails if the same dialog is shown twice.
 */
fun showing(text: String) = ShadowDialog.getShownDialogs().count { it.isShowing && text in texts(it.window?.decorView) }

@RunWith(RobolectricTestRunner::class)
class ChatGroupTest {
    @Test
    fun load() {
        val home = launch()
        val c = home.chat(2)
        // The title pairs the group name with a number in parentheses; the balance and 0/3
        // progress come from the starting Backend.state.
        assertEquals("福利红包群(355)", c.text(R.id.tv_title))
        assertEquals("余额 0.00元", c.text(R.id.tv_money))
        assertEquals("0/3", c.text(R.id.tv_progress))
        val list = texts(c.frag.mDatabind.rvMessage)
        assertTrue(list.containsAll(listOf("大家好呀", "今天手气不错", "红包 · 恭喜发财，大吉大利\n点击领取")))
        // Opening a group shows one interstitial.
        assertEquals(1, showing("插屏广告 10014"))
        c.v(R.id.tv_back).click()
        assertTrue(c.isFinishing)
        // Reopening another group after the first closed shows exactly one interstitial again, so
        // the count does not build up.
        home.chat(1)
        assertEquals(1, showing("插屏广告 10014"))
        // This bundle lacks the chat_group_is_legal_jump flag that the home row passes (see
        // HomeTest.itemJumps), and next(home) is expected to fail with IllegalAccessError.
        BaseReplaceFragmentActivity.start(ChatGroupFragment().apply { arguments = bundleOf("chat_group_type" to 1) }, home, null)
        assertTrue(runCatching { next(home) }.exceptionOrNull() is IllegalAccessError)
        // A page restored from saved state keeps its group.
        (home.window.decorView.byText(NAMES[2]).parent as View).click()
        // The same intent feeds both builds, so the restored page has the same extras; the first
        // run saves its state into saved before it is destroyed.
        val intent = shadowOf(home).nextStartedActivity
        val saved = Bundle()
        Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().also { idle() }.pause().stop().saveInstanceState(saved).destroy()
        // setup(saved) restores from the bundle, and the title check shows group 2 survives the
        // restore.
        val again = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup(saved).get().also { idle() }
        assertEquals("福利红包群(355)", again.text(R.id.tv_title))
    }

    @Test
    fun failedLoad() {
        // Keeps the current network so net(on) can bring it back after the failure.
        val on = online()
        // net(null) runs in arrange, before the tap, so the first load fails and only the state
        // layout with its error text and retry button shows.
        val c = chat(1) { net(null) }
        assertEquals(listOf("网络连接失败，请稍后重试", "重新加载"), texts(c.v(R.id.layout_state)))
        net(on)
        c.v(R.id.state_retry).click()
        // After retry with the network back, the state layout hides and the title loads.
        assertFalse(c.v(R.id.layout_state).isShown)
        assertEquals("新人红包群(227)", c.text(R.id.tv_title))
    }

    @Test
    fun randomMessages() {
        val c = chat(2)
        val n = c.items.size
        // Random messages come about every 5 s: none by 4 s, one by 5 s.
        idle(4000)
        assertEquals(n, c.items.size)
        idle(1000)
        assertEquals(n + 1, c.items.size)
        idle(2000)
        // At about 7 s the connectivity broadcast restarts the wait, so no message comes at 10 s;
        // the next one comes about 5 s after the broadcast, between 11 s and 12.5 s.
        c.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle(4000)
        assertEquals(n + 1, c.items.size)
        val rv = c.frag.mDatabind.rvMessage
        // A held touch does not stop new messages, which keep arriving while the finger is down.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle(1500)
        assertEquals(n + 2, c.items.size)
        assertTrue(c.items.none { it is MessageLeftADBean })
        idle(5600)
        // After about 18 s the third random message (around 17 s) has been followed by an ad,
        // which is last in the list.
        assertTrue(c.items.last() is MessageLeftADBean)
        val lm = rv.layoutManager as LinearLayoutManager
        // While the finger is down the list does not follow new items, so the last item is off
        // screen.
        assertTrue(lm.findLastVisibleItemPosition() < c.items.size - 1)
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle(3100)
        // About 3 s after release the list scrolls to the last item.
        assertEquals(c.items.size - 1, lm.findLastVisibleItemPosition())
    }

    @Test
    fun send() {
        val c = chat(2)
        val send = c.v(R.id.tv_send)
        send.click()
        // An empty input gives a toast instead of sending.
        assertEquals("说点什么吧", toast())
        c.v(R.id.include_input_bar).click()
        popup()!!.findViewById<EditText>(R.id.et_input).setText("你好")
        // Typing into the popup's EditText activates the bar's send button.
        assertTrue(send.isActivated)
        send.click()
        // A left text reply is appended after the sent message, so the sent one is second to last.
        val me = c.items[c.items.size - 2] as MessageRightTextBean
        val user = UserInfoHelper.getInstance()
        assertEquals(listOf("你好", user.nickName, user.avatar), listOf(me.msg, me.name, me.touxiang))
        assertTrue(me.name!!.startsWith("微信用户") && c.items.last() is MessageLeftTextBean)
        // With the nickname cleared, the next message carries the fallback name asserted below.
        user.saveNickName(null)
        c.v(R.id.include_input_bar).click()
        popup()!!.apply { findViewById<EditText>(R.id.et_input).setText("在吗") }.byText("发送").click()
        assertEquals(listOf("在吗", "我"), c.items.filterIsInstance<MessageRightTextBean>().last().run { listOf(msg, name) })
        // Sending from the popup's own button leaves the bar's send button not activated.
        assertFalse(send.isActivated)
        c.v(R.id.include_input_bar).click()
        val input = popup()!!.apply { findViewById<EditText>(R.id.et_input).setText("好") }
        // The third random message since the last ad asks for one; a message sent before it comes stays after it.
        val n = c.items.size
        // Polls in 100 ms steps until three more random messages have come, the third of which
        // brings an ad.
        while (c.items.size < n + 3) idle(100)
        input.byText("发送").performClick()
        idle()
        // The ad lands before the message sent right after, so it sits directly above the last
        // right-side message.
        assertTrue(c.items[c.items.indexOfLast { it is MessageRightTextBean } - 1] is MessageLeftADBean)
        // A reply without a list finishes no red.
        val pending = { c.reds().count { it.hb_status == 1 } }
        val before = pending()
        // A page bean posted to messageBackData without a list must leave the count of reds with
        // hb_status 1 unchanged.
        c.frag.mViewModel.messageBackData.value = ChatGroupPageBean()
        assertEquals(before, pending())
    }

    @Test
    fun pullRefresh() {
        val c = chat(2)
        val old = c.items.toList()
        val layout = c.frag.mDatabind.refreshLayout
        assertTrue(layout.isEnabled)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle(500)
        // A refresh puts three older items in front and keeps the old items in order behind them.
        assertEquals(old.size + 3, c.items.size)
        assertEquals(old, c.items.drop(3))
    }

    @Test
    fun moneyTask() {
        val home = launch()
        fun tap(c: FragmentActivity) = c.v(R.id.include_money_withdraw_progress).click()
        // The tip's number is the payouts left today, which drops from 3 to 2 after one lottery.
        val tip = { n: Int -> "再看3个视频即可抽取现金，今日还有${n}次打款机会" }
        var c = home.chat(2)
        tap(c)
        assertEquals(1, showing(tip(3)))
        // With three videos watched, reopening the group shows full progress, and the tap opens
        // the nine_lottery fragment instead of the tip.
        Backend.state.videoNum = 3
        c = home.chat(2)
        assertEquals("3/3", c.text(R.id.tv_progress))
        tap(c)
        val lottery = c.supportFragmentManager.findFragmentByTag("nine_lottery") as DialogFragment
        val view = lottery.requireDialog().window!!.decorView
        view.byText("抽奖").click()
        view.findViewById<View>(R.id.btn_close).click()
        // Playing the lottery and closing it resets progress to 0/3.
        assertEquals("0/3", c.text(R.id.tv_progress))
        tap(c)
        assertEquals(1, showing(tip(2)))
        // With dkNum at 0 the tap gives the no-payouts-left toast.
        Backend.state.dkNum = 0
        tap(home.chat(2))
        assertEquals("今日打款机会已用完，请明日再来！", toast())
        Backend.state.dkNum = 1
        // With videoTask at 0 there is no cash task: a toast, and the progress view is hidden.
        Backend.state.videoTask = 0
        c = home.chat(2)
        tap(c)
        assertEquals("暂无现金打款任务！", toast())
        assertFalse(c.v(R.id.include_money_withdraw_progress).isShown)
    }

    @Test
    fun withdraw() {
        // Backend state is set in arrange, so the page loads with three taken reds and a balance
        // of 1.0.
        val c = chat(2) {
            Backend.state.lqNum = 3
            Backend.state.money = 1.0
        }
        c.v(R.id.include_money).click()
        val dialog = (c.frag.childFragmentManager.fragments[0] as DialogFragment).requireDialog()
        assertTrue("1.0元" in texts(dialog.window!!.decorView))
        Backend.state.money = 2.5
        // Closing the withdraw dialog reloads the balance, so the 2.5 set while it was open shows
        // as 2.50.
        dialog.window!!.decorView.byText("关闭").click()
        assertEquals("余额 2.50元", c.text(R.id.tv_money))
    }
}
