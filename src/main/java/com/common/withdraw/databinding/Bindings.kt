/*
 * Hand-written view bindings for the withdrawal dialogs. Each class looks up its views by id once,
 * in its constructor, from the root it is given, and exposes them as fields for the dialog code to
 * fill and wire. Every lookup runs at construction, so the root must already contain each listed
 * id, or assigning the missing view to a non-null field throws. Fields typed as View are only
 * clicked, while TextView and ImageView fields get text or images.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.common.withdraw.R

class DialogWithdrawBinding(root: View) : ViewDataBinding(root) {
    val tvMoney: TextView = root.findViewById(R.id.tv_money)
    val btnWithdraw: View = root.findViewById(R.id.btn_withdraw)
    val btnClose: View = root.findViewById(R.id.btn_close)
}

class DialogWithdrawBindPayBinding(root: View) : ViewDataBinding(root) {
    val ivIcon: ImageView = root.findViewById(R.id.iv_icon)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvDesc: TextView = root.findViewById(R.id.tv_desc)
    val btnCancel: View = root.findViewById(R.id.btn_cancel)
    val btnBind: View = root.findViewById(R.id.btn_bind)
}

/**
 * The two choices and their account rows are plain Views, and this class holds no selection state.
 */
class DialogWithdrawSelectPayTypeCommonBinding(root: View) : ViewDataBinding(root) {
    val btnCancel: View = root.findViewById(R.id.btn_cancel)
    val btnConfirm: View = root.findViewById(R.id.btn_confirm)
    val rbWx: View = root.findViewById(R.id.rb_wx)
    val rbZfb: View = root.findViewById(R.id.rb_zfb)
    val layoutWxAccount: View = root.findViewById(R.id.layout_wx_account)
    val layoutZfbAccount: View = root.findViewById(R.id.layout_zfb_account)
}

class DialogWithdrawSuccessNewBinding(root: View) : ViewDataBinding(root) {
    val tvAmount: TextView = root.findViewById(R.id.tv_amount)
    val tvStatus: TextView = root.findViewById(R.id.tv_status)
    val tvDetail: TextView = root.findViewById(R.id.tv_detail)
    val tvFooter: TextView = root.findViewById(R.id.tv_footer)
    val btnPrimary: View = root.findViewById(R.id.btn_primary)
    val btnSecondary: View = root.findViewById(R.id.btn_secondary)
}

class DialogWithdrawTipBinding(root: View) : ViewDataBinding(root) {
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvMessage: TextView = root.findViewById(R.id.tv_message)
    val btnClose: View = root.findViewById(R.id.btn_close)
    val btnConfirm: View = root.findViewById(R.id.btn_confirm)
}
