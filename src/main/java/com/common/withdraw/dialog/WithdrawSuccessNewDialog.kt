/*
 * Centered popup announcing a finished payout. It shows the amount with a leading plus sign, a
 * status icon chosen by payType, an HTML detail line and a footer, and it has two buttons.
 * onCreate first dims the window behind the popup and then binds the layout. doAfterShow later
 * stretches the content view to the screen height plus 100 px. Each button dismisses the popup and
 * then calls onResult, with 0 for the primary button and 1 for the secondary.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.util.Log
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.AppContext
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog(
    activity: Activity,
    private val payType: Int,
    private val amount: Float,
    private val detailText: String?,
    private val footerText: String?,
    private val onResult: (Int) -> Unit
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_success_new
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(AppContext.context)
    }

    override fun doAfterShow() {
        super.doAfterShow()
        val params = popupContentView.layoutParams
        // For a 2240 px screen the content view becomes 2340 px tall, slightly taller than the
        // screen.
        params.height = ScreenUtil.getScreenHeight(AppContext.context) + 100
        popupContentView.layoutParams = params
    }
    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        if (dialog != null) {
            val attributes = dialog?.window?.attributes
            // A dimAmount of 0.7 darkens the backdrop only together with FLAG_DIM_BEHIND, which is
            // added two lines below.
            attributes!!.dimAmount = .7f
            dialog?.window?.attributes = attributes
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        val binding = DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(contentView)
        binding?.run {

            Log.e("zhangsan","moneyTv:$tvAmount")
            // amount is a Float, so a value of 5 is shown as +5.0.
            tvAmount.text = "+${amount}"
            // Only the start drawable is set; the zeros leave top, end and bottom without
            // drawables.
            tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (payType == 2) R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx,
                0,
                0,
                0
            )
            // The <br> puts detailText on its own line; a null detailText is printed as the word
            // null by the string template.
            tvDetail.text = Html.fromHtml("收到一个新的提现任务<br>${detailText}")
            tvFooter.text = footerText

            btnPrimary.setOnClickListener {
                this@WithdrawSuccessNewDialog.dismiss()
                onResult.invoke(0)
            }
            btnSecondary.setOnClickListener {
                this@WithdrawSuccessNewDialog.dismiss()
                onResult.invoke(1)
            }
        }
    }
}
