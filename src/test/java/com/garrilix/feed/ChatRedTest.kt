/*
 * Robolectric tests for taking red envelopes in the chat group. tap scrolls an envelope into view,
 * waits 50 ms for layout and clicks its content view; result finishes the result page the chat
 * started and hands its RESULT_OK back, so the chat can complete the take. money formats
 * Backend.state.money the way the screen does, and arrived checks the popup's first two texts and
 * that the in-progress dialog has closed. hb_status is asserted as 2 after a take, 3 after expiry
 * and 5 once all are gone.
 */
package com.garrilix.feed

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.garrilix.backend.Backend
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatRedTest {
    private fun FragmentActivity.tap(red: MessageLeftRedEnvelopeBean) {
        val rv = frag.mDatabind.rvMessage
        val i = items.indexOf(red)
        // findViewHolderForAdapterPosition gives null for items not laid out, so the scroll and
        // the 50 ms idle must come first or the !! throws.
        rv.scrollToPosition(i)
        idle(50)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.tv_content).performClick()
    }

    /** Shows the result page that the chat started and hands its result back; gives the amount shown. */
    private fun FragmentActivity.result(): String {
        idle()
        val page = next(this)
        val money = page.findViewById<TextView>(R.id.tv_money).text.toString()
        page.findViewById<View>(R.id.btn_ok).click()
        val s = shadowOf(page)
        assertTrue(page.isFinishing && s.resultCode == RESULT_OK)
        // receiveResult delivers the page's result to this activity as if the page returned to it.
        shadowOf(this).receiveResult(page.intent, s.resultCode, s.resultIntent)
        idle()
        return money
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the default locale is, matching the
     * texts asserted.
     */
    private fun money() = String.format(Locale.US, "%.2f", Backend.state.money)

    private fun arrived(money: String) {
        // Only the first two popup texts are compared, so later buttons don't affect the check.
        assertEquals(listOf("+${money}元", "已存入余额，当前余额${money()}元"), texts(popup()).take(2))
        assertEquals(0, showing("正在领取中"))
    }

    private fun close() = popup()!!.byText("关闭").click()

    @Test
    fun takeAndNewer() {
        val c = chat(1)
        // reds() keeps list order, so the newer-user red comes first here.
        val (newer, red) = c.reds()
        c.tap(red)
        // Tapping shows an opening dialog with a countdown before the take starts.
        assertEquals(1, showing("開  1"))
        idle(1000)
        assertEquals(1, showing("正在领取中"))
        arrived(c.result())
        assertEquals(2, red.hb_status)
        close()
        assertEquals("余额 ${money()}元", c.text(R.id.tv_money))
        // No interstitial follows closing the first take's popup; one follows closing the newer
        // red's popup.
        assertEquals(0, showing("插屏广告 10015"))
        c.tap(red)
        assertEquals("该红包已领取！", toast())
        c.tap(newer)
        idle(1000)
        assertEquals(1, showing("检测中"))
        arrived(c.result())
        val n = c.items.size
        close()
        assertEquals(listOf(2, 1), listOf(newer.hb_status, showing("插屏广告 10015")))
        // One new message comes within 5.5 s of closing.
        idle(5500)
        assertEquals(n + 1, c.items.size)
    }

    @Test
    fun adRedAndPausedResult() {
        val home = launch()
        (home.window.decorView.byText("福利红包群").parent as View).click()
        // The page is built with its own lifecycle controller so the test can pause and resume it.
        val life = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val c = life.get().also { idle() }
        val (red, ad) = c.reds()
        c.tap(ad)
        assertEquals(1, showing("观看5s广告即可到账  3"))
        idle(3500)
        // The ad red credits the balance after the 3 s ad without starting a result page.
        assertNull(shadowOf(c).peekNextStartedActivity())
        arrived(money())
        popup()!!.byText("去提现").click()
        assertEquals(1, showing("提现任务"))
        c.tap(red)
        idle(1000)
        c.tap(red)
        // A second tap while the take is running gives a toast instead of a new take.
        assertEquals("该红包领取中，请勿重复领取！", toast())
        life.pause()
        idle()
        // While paused, the result page is not started.
        assertNull(shadowOf(c).peekNextStartedActivity())
        life.resume()
        // After resume the result page is shown and returns a result.
        assertNotNull(c.result())
    }

    @Test
    fun newerExpired() {
        // A newer red replaced in arrange, before the group opens.
        val c = chat(1) { Backend.state.newerRed = Backend.Red("hb0", 3, 0, 0) }
        val n = c.items.size
        // The red is sent only after 13 s and before 16 s.
        idle(13000)
        assertEquals(n, c.items.size)
        idle(3000)
        assertEquals(n + 1, c.items.size)
        val newer = c.reds()[0]
        assertEquals(4, newer.hb_type)
        // With the backend red marked taken, tapping shows only the checking dialog.
        Backend.state.newerRed!!.taken = true
        c.tap(newer)
        assertEquals(listOf("检测中"), texts(latestDialog()!!.window!!.decorView))
        c.tap(newer)
        assertEquals("该红包检测中，请勿重复操作！", toast())
        idle()
        // After the check finishes the red ends with status 3 and a later tap gives the expired
        // toast.
        assertEquals(3, newer.hb_status)
        c.tap(newer)
        assertEquals("该红包已过期！", toast())
    }

    @Test
    fun redsFinished() {
        val c = chat(2)
        val (red, ad) = c.reds()
        // Replacing the backend entry for hb1 before the tap makes this take end as finished:
        // status 5 and a changed bubble text.
        Backend.state.reds["hb1"] = Backend.Red("hb1", 1, 0, 0)
        c.tap(red)
        idle(1500)
        assertEquals(5, red.hb_status)
        assertTrue("红包 · 恭喜发财，大吉大利\n已领完" in texts(c.frag.mDatabind.rvMessage))
        c.tap(red)
        assertEquals("该红包已领完！", toast())
        idle(22000)
        // After 22 s the two first reds stay at 5 and one new red arrives with status 1.
        assertEquals(listOf(5, 5, 1), c.reds().map { it.hb_status })
        assertEquals(5, ad.hb_status)
    }

    @Test
    fun countdown() {
        val c = chat(3)
        val red = c.reds().single()
        c.tap(red)
        idle(1000)
        arrived(c.result())
        // No new red arrives in the 11 s after the take.
        idle(11000)
        assertEquals(listOf(red), c.reds())
        // Lets the backend send two more reds.
        Backend.state.nextReds = 2
        popup()!!.byText("去提现").click()
        assertEquals("余额 ${money()}元", c.text(R.id.tv_money))
        popup()!!.dismiss()
        c.v(R.id.include_money).click()
        // The withdraw popup shows 1 of 3 reds taken.
        assertTrue("已领取红包 1/3，再领取2个即可提现" in texts(popup()))
        val next = c.reds()[1]
        idle(10500)
        // A red left untaken for 10.5 s counts down to expire 0 and status 3.
        assertEquals(listOf(0, 3), listOf(next.expire, next.hb_status))
        // Scrolled into view so its bound text can be read.
        c.frag.mDatabind.rvMessage.scrollToPosition(c.items.indexOf(next))
        idle(50)
        assertTrue("红包 · 恭喜发财，大吉大利\n已过期" in texts(c.frag.mDatabind.rvMessage))
        val third = c.reds()[2]
        idle(10500)
        assertEquals(listOf(0, 3), listOf(third.expire, third.hb_status))
        // When the last red expires a toast says today's reds are all sent.
        assertEquals("今日红包已发完，明天再来吧", toast())
    }

    @Test
    fun finishEvent() {
        val c = chat(1)
        val (newer, red) = c.reds()
        val on = online()
        fun post(page: Int, code: Int, name: String? = null) {
            // The page argument must match the fragment's hashCode; 24002 stays fixed and code
            // picks the red.
            EventBus.getDefault().post(ChatGroupFinishEvent(page, 24002, code, name))
            idle()
        }
        net(null)
        c.tap(newer)
        idle(1500)
        assertEquals("网络连接失败，请稍后重试", toast())
        net(on)
        post(0, 10001, "take_newer_red")
        // An event for page 0 is ignored.
        assertNull(shadowOf(c).peekNextStartedActivity())
        post(c.frag.hashCode(), 10001, "take_newer_red")
        // An event for this page with code 10001 and this name continues the newer red's take and
        // starts its result page.
        assertNotNull(shadowOf(c).peekNextStartedActivity())
        net(null)
        c.tap(red)
        idle(1500)
        net(on)
        post(c.frag.hashCode(), 10002)
        // Code 10002 completes the regular red, so both end with status 2.
        assertEquals(listOf(2, 2), listOf(newer.hb_status, red.hb_status))
    }
}
