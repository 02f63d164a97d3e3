/*
 * A plain AlertDialog subclass, and a timed dialog that counts seconds down on the main looper
 * before running a callback.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

class CommonAlertDialog(context: Context?, cancelable: Boolean) : AlertDialog(context, cancelable, null)

/** The short transitions before a red is taken: the open animation, or a countdown before an ad's reward. */
object ADTransitionDialog {
    fun showOpen(activity: Activity, onEnd: () -> Unit) = play(activity, "開", 1, onEnd)

    fun showAdCountdown3S(activity: Activity, text: String, onEnd: () -> Unit) = play(activity, text, 3, onEnd)

    private fun play(activity: Activity, text: String, seconds: Int, onEnd: () -> Unit) {
        val dialog = AlertDialog.Builder(activity).setMessage("$text  $seconds").setCancelable(false).show()
        val handler = Handler(Looper.getMainLooper())
        // For seconds = 3 the message reads text 3, then 2 after one second and 1 after two; at
        // three seconds the dialog closes and onEnd runs. With showOpen's 1 the loop posts
        // nothing.
        for (i in 1 until seconds) handler.postDelayed({ dialog.setMessage("$text  ${seconds - i}") }, i * 1000L)
        handler.postDelayed({
            dialog.dismiss()
            onEnd()
        }, seconds * 1000L)
    }
}
