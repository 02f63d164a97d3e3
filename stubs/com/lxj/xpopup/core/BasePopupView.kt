// Stand-in for XPopup's popup views (not served): the popup inflates getImplLayoutId() into a container and
// shows it in a translucent dialog window, centred.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class BasePopupView(context: Context?) : FrameLayout(context!!) {
    var dialog: Dialog? = null
    lateinit var contentView: View
    lateinit var popupContentView: FrameLayout

    open fun getImplLayoutId(): Int = 0

    open fun getMaxWidth(): Int = 0

    open fun onCreate() {}

    open fun onDismiss() {}

    open fun onDestroy() {}

    /** Called once the content has been laid out. */
    open fun doAfterShow() {}

    /** True when the popup is not showing. */
    fun isDismiss(): Boolean = dialog?.isShowing != true

    fun show(): BasePopupView {
        if (dialog == null) {
            popupContentView = FrameLayout(context)
            contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, false)
            popupContentView.addView(contentView)
            val width = if (getMaxWidth() > 0) getMaxWidth() else ViewGroup.LayoutParams.WRAP_CONTENT
            addView(popupContentView, LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
                setContentView(this@BasePopupView)
                setOnDismissListener { onDismiss() }
            }
            onCreate()
            post { doAfterShow() }
        }
        dialog?.show()
        return this
    }

    open fun dismiss() {
        dialog?.dismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDestroy()
    }
}

open class CenterPopupView(context: Context?) : BasePopupView(context)
