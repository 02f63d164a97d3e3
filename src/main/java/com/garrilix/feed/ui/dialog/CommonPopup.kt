/*
 * Builds every text popup on one layout: onCreate fills the title, message and button texts from
 * the constructor and hides the cancel button when its text is null. Subclasses call
 * super.onCreate first and then set their own click listeners.
 */
package com.garrilix.feed.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/** A popup on dialog_common: a title, a message, a confirm button and, unless [cancel] is null, a cancel one. */
open class CommonPopup(
    context: Context,
    private val title: String,
    private val message: String,
    private val cancel: String?,
    private val confirm: String
) : CenterPopupView(context) {
    /**
     * Looked up on each access, so the buttons can only be used once the popup's content view
     * exists, from onCreate on.
     */
    val btnCancel: TextView get() = contentView.findViewById(R.id.btn_cancel)
    val btnConfirm: TextView get() = contentView.findViewById(R.id.btn_confirm)

    override fun getImplLayoutId() = R.layout.dialog_common

    override fun onCreate() {
        super.onCreate()
        contentView.findViewById<TextView>(R.id.tv_title).text = title
        contentView.findViewById<TextView>(R.id.tv_message).text = message
        btnConfirm.text = confirm
        btnCancel.text = cancel
        btnCancel.visibility = if (cancel == null) View.GONE else View.VISIBLE
        // Default cancel action; a subclass that sets its own listener after super.onCreate
        // replaces it.
        btnCancel.setOnClickListener { dismiss() }
    }
}

class WithdrawPrivacyDialog(context: Context, private val onConfirm: () -> Unit) :
    CommonPopup(context, "撤回隐私授权", "撤回后将无法继续使用本应用的服务，请在系统设置中关闭本应用的权限。", "取消", "去撤回") {
    override fun onCreate() {
        super.onCreate()
        btnConfirm.setOnClickListener {
            // Dismisses before calling back, so onConfirm runs with the popup already closing.
            dismiss()
            onConfirm()
        }
    }
}
