/*
 * Collects mostly stateless helpers, plus two with state. ThrottleHelper keeps each key's last
 * accepted run time in memory and serves both SingleClickAspect's per-view keys and ClickUtils'
 * one shared key. SpHelper reads and writes the feed preferences file, where isFlagSet remembers
 * one date per flag.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.garrilix.common.app.AppContext
import com.garrilix.common.helper.ToastHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ActivityHelper {
    fun isAlive(activity: Activity) = !activity.isFinishing && !activity.isDestroyed
}

object AppVersionUtils {
    private fun info() = AppContext.context.packageManager.getPackageInfo(AppContext.context.packageName, 0)

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = info().versionCode

    fun getVersionName(): String? = info().versionName
}

object ThrottleHelper {
    private val lastRun = HashMap<String, Long>()

    /** False when [key] last ran less than [ms] ago; otherwise records this run. */
    fun canRun(key: String, ms: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastRun[key]
        // With ms 1000 and a run accepted at 5000, a call at 5400 is refused and records nothing,
        // while one at 6000 passes because 1000 is outside 0 until 1000; the window counts from
        // the last accepted run.
        if (last != null && now - last in 0 until ms) return false
        lastRun[key] = now
        return true
    }
}

object ClickUtils {
    /**
     * All callers share the key click, so any accepted click blocks every other caller for 500 ms.
     */
    fun canClick() = ThrottleHelper.canRun("click", 500)
}

/**
 * Creates a fresh formatter on each call; days follow the device's default time zone.
 */
private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

fun getCurrentDate(): String = dayFormat().format(Date())

/** Marks [flag] as done today and tells whether it already was. */
fun isFlagSet(flag: Int): Boolean {
    val key = "KEY_DAY_FLAG_$flag"
    // On the first call of a day the stored date differs, so it returns false and stores today; a
    // second call that day returns true.
    val set = SpHelper.getString(key) == getCurrentDate()
    SpHelper.putString(key, getCurrentDate())
    return set
}

object DateUtil {
    fun isToday(ms: Long) = dayFormat().format(Date(ms)) == getCurrentDate()
}

object DensityHelper {
    /**
     * Divides by the system density and rounds half up: 100 px at density 3 gives 33.3 + 0.5,
     * which truncates to 33.
     */
    fun px2dp(px: Int) = (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

object ScreenUtil {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}

object StatusBarHelper {
    @Suppress("DEPRECATION")
    fun setTransparent(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    @Suppress("DEPRECATION")
    fun setLightMode(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun getStatusBarHeight(activity: Activity?): Int {
        val res = activity?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform has no status_bar_height dimension.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

object ViewSizeHelper {
    fun setHeight(view: View, height: Int) {
        // Reassigning the params makes the view lay out again with the new height; the view must
        // already have layout params.
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }
}

object SpHelper {
    private val sp get() = AppContext.context.getSharedPreferences("feed", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean = false) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getLong(key: String, def: Long = 0) = sp.getLong(key, def)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun getInt(key: String, def: Int = 0) = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def
    /**
     * A null value removes the key, so the next getString returns the default.
     */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
}

object LogHelper {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object ThreadHelper {
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable runs at once; otherwise it is posted to the main looper
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }
}

abstract class SafeRunnable : Runnable

fun interface DismissListener {
    fun onDismiss()
}

fun String.showToast() = ToastHelper.showToast(this)
