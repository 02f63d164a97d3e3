/*
 * Groups small UI helpers: Glide image loading, a single app-wide loading dialog, a broadcast
 * receiver with one callback, and an update prompt.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.garrilix.common.bean.UpdateInfoBean

object ImageLoader {
    fun loadImage(context: Context, url: String, imageView: ImageView) {
        // An empty URL is skipped, so the view keeps whatever it showed before.
        if (url.isNotEmpty()) Glide.with(context).load(url).into(imageView)
    }
}

/** One loading dialog at a time; whatever ends the request dismisses it. */
object LoadingDialogHelper {
    private var dialog: Dialog? = null

    fun show(activity: Activity, text: String) {
        // Closes any earlier dialog first; setCancelable(false) means only dismiss() closes this
        // one.
        dismiss()
        dialog = AlertDialog.Builder(activity).setMessage(text).setCancelable(false).create().apply { show() }
    }

    fun dismiss() {
        // runCatching swallows a failing dismiss, such as one for a dialog whose activity is
        // already gone, and the reference is dropped either way.
        runCatching { dialog?.dismiss() }
        dialog = null
    }
}

class NetworkChangeReceiver : BroadcastReceiver() {
    private var listener: (() -> Unit)? = null

    fun setOnNetworkChangeListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Every received broadcast calls the listener; the intent's content is not checked.
        listener?.invoke()
    }
}

class UpdateHelper {
    fun showUpdateDialog(fragment: Fragment, bean: UpdateInfoBean) {
        val context = fragment.requireContext()
        AlertDialog.Builder(context).setTitle("发现新版本").setMessage(bean.content)
            .setPositiveButton("立即更新") { _, _ -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url))) }
            .setNegativeButton("以后再说", null).show()
    }
}
