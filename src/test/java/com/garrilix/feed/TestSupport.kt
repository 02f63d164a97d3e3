package com.garrilix.feed

import android.app.Activity
import android.app.Dialog
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ThrottleHelper
import java.time.Duration

/** Runs the main looper for [ms] of fake time (backend calls take 300 ms). */
fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The app's start: the launcher with its first load done. A new process has no subscribers or click times left
 *  from earlier tests (Robolectric keeps statics and restarts the clock). */
fun launch(): MainActivity {
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    (ThrottleHelper::class.java.getDeclaredField("lastRun").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/** Starts the activity that [from] started last, as Android would. */
fun next(from: Activity): Activity {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
}

fun View.click() {
    performClick()
    idle()
}

/** Visible texts under [v], depth first. */
fun texts(v: View?): List<String> = when {
    v == null || v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The XPopup popup showing last, if any. */
fun popup(): BasePopupView? = latestDialog()?.window?.decorView?.let { find(it) { v -> v is BasePopupView } } as BasePopupView?

/** The first view under [v], depth first, that [match]es. */
private fun find(v: View, match: (View) -> Boolean): View? = if (match(v)) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

/** Sets the device's network: null is offline. */
fun net(info: NetworkInfo?) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(info)
fun online(): NetworkInfo = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo!!

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun View.byText(text: String): View = find(this) { it is TextView && it.text.toString() == text } ?: error("no view with text $text")
