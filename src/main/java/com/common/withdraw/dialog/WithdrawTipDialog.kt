/*
 * Centered popup telling the user a withdrawal cannot go ahead. tipType 0 selects the
 * insufficient-balance texts, and any other value selects the no-attempts-left-today texts.
 * onCreate dims the window behind the popup to 0.7 before binding the layout. doAfterShow then
 * enlarges the content view to the screen height plus 100 px. Both buttons dismiss the popup and
 * report 0, so the caller cannot tell which one was pressed.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.garrilix.common.app.AppContext
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

/**
 * 提现异常提示弹窗
 */
@SuppressLint("ViewConstructor")
class WithdrawTipDialog(
    activity: Activity,
    private val tipType: Int,
    private val onResult: (Int) -> Unit
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_tip
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(AppContext.context)
    }
    override fun doAfterShow() {
        super.doAfterShow()
        val layoutParams = popupContentView.layoutParams
        // Adds 100 to the screen height, for example 1920 becomes 2020, so the content view
        // reaches past the bottom edge.
        layoutParams.height =ScreenUtil.getScreenHeight(AppContext.context) + 100
        popupContentView.layoutParams = layoutParams
    }
    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        if (dialog != null) {
            val attributes = dialog?.window?.attributes
            attributes!!.dimAmount = .7f
            dialog?.window?.attributes = attributes
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        val binding = DataBindingUtil.bind<DialogWithdrawTipBinding>(contentView)
        binding?.run {
            // Only tipType 0 gets the balance texts; 1, 2 or any other value gets the attempts
            // texts.
            tvTitle.text = if (tipType == 0) "账户红包余额不足" else "可提现次数不足"
            // The embedded \n fixes where the attempts message wraps, independent of the view
            // width.
            tvMessage.text = if (tipType == 0) "赚更多红包再来提现吧~" else "今日“极速提现”提现次数已\n用完，明日再来提现吧~"
            btnClose.setOnClickListener {
                this@WithdrawTipDialog.dismiss()
                onResult.invoke(0)
            }
            btnConfirm.setOnClickListener {
                this@WithdrawTipDialog.dismiss()
                onResult.invoke(0)
            }
        }
    }
}
