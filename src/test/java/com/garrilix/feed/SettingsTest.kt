/*
 * Robolectric tests for the settings page and the pages it opens. settings launches home,
 * dismisses its first dialog and opens settings; open taps a view and returns the page next()
 * gives, and page does the same from a settings row and returns its first fragment. web checks the
 * url and title extras of the next started activity. privacy confirms the WithdrawPrivacyDialog
 * and expects the app details screen for this package.
 */
package com.garrilix.feed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.backend.Backend
import com.garrilix.common.destroy.LogOutFragment
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.ui.fragment.ToolAboutUsFragment
import com.hjq.bar.TitleBar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.SpHelper
import unnamed.UserManager

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    private fun Activity.v(id: Int) = findViewById<View>(id)
    /**
     * The cast assumes the started page is a FragmentActivity.
     */
    private fun open(a: Activity, id: Int) = a.v(id).click().let { next(a) as FragmentActivity }
    private fun settings(a: Activity = launch().also { latestDialog()!!.dismiss() }) = open(a, R.id.tv_setting)
    private fun Activity.row(t: String) = findViewById<RecyclerView>(R.id.rv_setting).findContainingItemView(window.decorView.byText(t))!!
    private fun FragmentActivity.page(r: String) = row(r).click().let { (next(this) as FragmentActivity).supportFragmentManager.fragments[0] }
    /**
     * The title bar's left view closes the page.
     */
    private fun Activity.back() = findViewById<TitleBar>(R.id.title_bar).leftView.click().let { assertTrue(isFinishing) }
    private fun web(url: String, title: String) = started().run {
        assertEquals(listOf(url, title), listOf(getStringExtra("url"), getStringExtra("title")))
    }
    private fun privacy(click: () -> Unit) {
        click()
        (popup() as WithdrawPrivacyDialog).btnConfirm.click()
        val i = started()
        // Compares action and data together as pairs, so both must match.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:com.garrilix.feed", i.action to i.dataString)
    }

    @Test fun list() {
        val s = settings()
        // The first ten texts in order: title bar, switch row and the rows below it.
        assertEquals(listOf("返回", "设置", "背景语音", "开关", "检查更新", "用户协议", "隐私政策", "关于我们", "撤回隐私授权", "注销账号"),
            texts(s.window.decorView).take(10))
        s.row("隐私政策").click()
        web("${Backend.HOST}/privacy.html", "隐私政策")
        assertTrue(s.page("关于我们") is ToolAboutUsFragment)
        assertTrue(s.page("注销账号") is LogOutFragment)
        privacy { s.row("撤回隐私授权").click() }
        s.back()
    }

    @Test fun update() {
        val s = settings()
        s.row("检查更新").click()
        assertEquals("当前已是最新版本", toast())
        // With no newer version a toast shows and no dialog opens.
        assertNull(latestDialog())
        Backend.state.latestVersion = 2
        s.row("检查更新").click()
        val d = latestDialog() as AlertDialog
        // A newer version opens a dialog and marks the row.
        assertTrue("新" in texts(s.row("检查更新")))
        d.getButton(DialogInterface.BUTTON_POSITIVE).click()
        // Confirming opens the download link for version 2 in a view intent.
        assertEquals(Intent.ACTION_VIEW to "${Backend.HOST}/feed-2.apk", started().run { action to dataString })
        Backend.state.latestVersion = 1
        s.row("检查更新").click()
        // Going back to version 1 removes the mark, leaving only the row's label.
        assertEquals(listOf("检查更新"), texts(s.row("检查更新")))
    }

    @Test fun clickGuard() {
        val s = settings()
        val n = ShadowDialog.getShownDialogs().size
        s.v(R.id.tv_privacy).performClick()
        s.v(R.id.tv_privacy).performClick()
        idle()
        // Two clicks in a row show only one more dialog.
        assertEquals(n + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test fun voice() {
        val a = launch()
        val s = settings(a)
        s.v(R.id.iv_background_voice).click()
        // The switch is saved in preferences, so a settings page opened again starts selected.
        assertTrue(SpHelper.getBoolean("IS_OPEN_BACKGROUND_VOICE"))
        assertTrue(s.v(R.id.iv_background_voice).isSelected)
        assertTrue(open(a, R.id.tv_setting).v(R.id.iv_background_voice).isSelected)
    }

    @Test fun logOut() {
        val a = launch()
        val s = settings(a)
        s.v(R.id.tv_log_out).click()
        val l = next(s)
        l.v(R.id.btn_log_out).click()
        assertEquals("账号已注销", toast())
        assertTrue(l.isFinishing)
        // Logging out clears the user data, and the home page then shows the guest name first.
        assertNull(UserManager.userData)
        assertEquals("游客", texts(a.window.decorView)[0])
    }

    @Test fun about() {
        val s = settings()
        s.row("关于我们").click()
        val b = next(s) as FragmentActivity
        val name = (b.supportFragmentManager.fragments[0] as ToolAboutUsFragment).mViewModel.appName.value!!
        // The about page shows the app name from its view model and the version v1.0.0.
        assertEquals(listOf("返回", "关于我们", name, "v1.0.0", "第三方SDK列表", "用户协议", "撤回隐私授权"), texts(b.window.decorView))
        b.v(R.id.tv_sdk_list).click()
        web("${Backend.HOST}/sdk.html", "第三方SDK列表")
        b.v(R.id.tv_agreement).click()
        web("${Backend.HOST}/agreement.html", "用户协议")
        privacy { b.v(R.id.tv_privacy).click() }
        b.back()
    }
}
