/*
 * Tests that home popups' buttons report the right TrackReporter events and close. open launches
 * the home page, dismisses its first dialog, runs the given step, clears the recorded events so
 * only later reports are checked, and casts the top popup to the expected CommonPopup type; a
 * wrong type throws ClassCastException. lottery sets videoNum to 3 so the lottery can be played,
 * and nine finds the lottery fragment by its tag or gives null once it is gone.
 */
package com.garrilix.feed

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.backend.Backend
import com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog
import com.garrilix.feed.ui.dialog.CommonPopup
import com.garrilix.feed.ui.dialog.NineLotteryResultDialog
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TrackReporter
import unnamed.UserData
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class ClickDispatchTest {
    private lateinit var a: MainActivity
    /**
     * Each call takes the next started activity, so a second call gives null when only one was
     * started.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    private fun Activity.item(n: String) = findViewById<RecyclerView>(R.id.rv_red_paper).findContainingItemView(window.decorView.byText(n))!!.click()
    private inline fun <reified T : CommonPopup> open(go: () -> Unit): T {
        a = launch()
        latestDialog()!!.dismiss()
        go()
        TrackReporter.events.clear()
        return popup() as T
    }
    /**
     * Compares the whole event list, so an extra or missing report fails.
     */
    private fun reported(vararg e: String) = assertEquals(e.toList(), TrackReporter.events)
    private fun shut(d: CommonPopup) = assertFalse(d.dialog!!.isShowing)
    private fun adPlan() = open<ADPlanRedPaperDialog> { a.item("广告红包") }
    private fun lottery() = open<NineLotteryResultDialog> {
        Backend.state.videoNum = 3
        a.item("九宫格抽奖")
        latestDialog()!!.window!!.decorView.byText("抽奖").click()
    }
    private fun nine() = a.supportFragmentManager.findFragmentByTag("nine_lottery") as NineLotteryFragment?

    @Test fun adPlanOpen() {
        val d = adPlan()
        // Confirm reports once, closes the popup and opens a reward video ad.
        d.btnConfirm.click()
        reported("ad_plan_red_paper|open|新用户")
        shut(d)
        val ad = latestDialog()!!
        assertTrue("激励视频广告" in texts(ad.window!!.decorView))
        ad.dismiss()
        // Dismissing the ad credits the balance: a toast with two decimals and the raw value on
        // the home page.
        idle()
        val m = Backend.state.money
        assertEquals("恭喜获得${"%.2f".format(m)}元红包", toast())
        assertTrue("${m}元" in texts(a.window.decorView))
    }

    @Test fun adPlanCloseIsRandomClose() {
        val d = adPlan()
        d.btnCancel.click()
        // Cancel reports nothing.
        reported()
        shut(d)
    }

    @Test fun lotteryTakeIsAfter() {
        val d = lottery()
        var finished = false
        // Set after the result popup is open, so it only sees the finish that the take button
        // triggers.
        nine()!!.setOnFinishListener { finished = true }
        assertTrue("${Backend.state.money}元已存入余额" in texts(d))
        assertTrue("${Backend.state.money}元" in texts(a.window.decorView))
        d.btnConfirm.click()
        reported("nine_lottery_result|take|收下奖励")
        shut(d)
        // Taking the reward finishes and removes the lottery fragment.
        assertTrue(finished && nine() == null)
    }

    @Test fun lotteryClose() {
        val d = lottery()
        d.btnCancel.click()
        reported("nine_lottery_result|close|关闭奖励")
        shut(d)
        // Closing the reward also removes the lottery fragment.
        assertNull(nine())
    }

    @Test fun withdrawTaskOldUserAndDoubleClick() {
        val d = open<WithdrawTaskDialog> { a.findViewById<View>(R.id.tv_withdraw).click() }
        // Set after the popup opened, so the report label is read at click time.
        UserManager.userData = UserData(isOld = true)
        d.btnConfirm.performClick()
        // Two clicks in a row start only one page.
        d.btnConfirm.performClick()
        idle()
        assertEquals("withdraw_task|go|老用户", TrackReporter.events[0])
        shut(d)
        assertEquals(BaseReplaceFragmentActivity::class.java.name, started().component!!.className)
        assertNull(started())
    }
}
