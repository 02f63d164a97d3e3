/*
 * Popups for the chat page: the text input, the notice that a red's money was added to the
 * balance, and a tip about the cash task. The first two are XPopup views built through their
 * companion show methods; the tip is a plain AlertDialog.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.garrilix.feed.R
import com.garrilix.feed.ui.dialog.CommonPopup
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import java.math.BigDecimal

/** The chat's text input: each change is handed to [onChange], the send button hands the text to [onSend]. */
class ChatGroupInputDialog(context: Context, private val onChange: (String) -> Unit, private val onSend: (String) -> Unit) :
    CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.dialog_chat_input

    override fun onCreate() {
        val input = contentView.findViewById<EditText>(R.id.et_input)
        input.doAfterTextChanged { onChange(it.toString()) }
        contentView.findViewById<android.view.View>(R.id.tv_send).setOnClickListener {
            onSend(input.text.toString())
            // Clearing the text fires doAfterTextChanged, so onChange is called once more with an
            // empty text before the dialog closes.
            input.setText("")
            dismiss()
        }
    }

    companion object {
        fun show(activity: Activity?, onChange: (String) -> Unit, onSend: (String) -> Unit): BasePopupView =
            XPopup.Builder(activity).asCustom(ChatGroupInputDialog(activity!!, onChange, onSend)).show()
    }
}

/** A red's money arriving in the balance ([top] is where the money area sits on screen); [onClose] runs however it closes. */
class ChatGroupRedArrivedDialog(context: Context, balance: String, money: String, private val onClose: () -> Unit, private val onWithdraw: () -> Unit) :
    CommonPopup(context, "+${money}元", "已存入余额，当前余额${BigDecimal(balance).add(BigDecimal(money)).toPlainString()}元", "关闭", "去提现") {
    /**
     * onClose is tied to dismissal, so it runs on every close, including the one the withdraw
     * button makes before onWithdraw.
     */
    override fun onDismiss() = onClose()

    override fun onCreate() {
        super.onCreate()
        btnConfirm.setOnClickListener {
            dismiss()
            onWithdraw()
        }
    }

    companion object {
        /**
         * balance and money must be decimal strings, because the constructor adds them with
         * BigDecimal: 1.20 and 0.35 show 1.55, and a non-numeric string throws
         * NumberFormatException.
         */
        fun show(activity: Activity, balance: String, money: String, top: Int, onClose: () -> Unit, onWithdraw: () -> Unit) {
            XPopup.Builder(activity).asCustom(ChatGroupRedArrivedDialog(activity, balance, money, onClose, onWithdraw)).show()
        }
    }
}

object ChatGroupMoneyWithdrawTipDialog {
    fun show(activity: Activity, taskNum: Int, chances: Int) {
        AlertDialog.Builder(activity).setTitle("现金打款")
            .setMessage("再看${taskNum}个视频即可抽取现金，今日还有${chances}次打款机会")
            .setPositiveButton("知道了", null).show()
    }
}
