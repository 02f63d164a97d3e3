/*
 * Shows a centered popup, at most the full screen width, saying the payout account selected by
 * payType is not yet bound, with a cancel and a bind button. onCreate binds the inflated layout
 * and fills the icon and both texts from payType. Each button runs its callback first and then
 * dismisses the popup.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.garrilix.common.app.AppContext
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

/**
 * 绑定支付账号提示弹窗
 */
@SuppressLint("ViewConstructor")
class PayBindDialog(
    activity: Activity,
    private val payType: Int,
    private val onResult: (Int) -> Unit,
    private val onCancel: (() -> Unit)? = null
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_bind_pay
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(AppContext.context)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawBindPayBinding>(contentView)
        binding?.run {
            // payType 2 picks the zfb icon and wording; any other value falls back to the wx ones.
            ivIcon.setImageResource(if (payType == 2) R.mipmap.withdraw_zfb else R.mipmap.withdraw_wx)
            tvTitle.text = "${if (payType == 2) "支付宝" else "微信"}打款失败"
            tvDesc.text = "你的账号当前还未绑定${if (payType == 2) "支付宝" else "微信"} \n绑定成功后方可提现～"
            // dismiss still runs when onCancel is null, because also is called on the null result
            // of the safe call.
            btnCancel.setOnClickListener { onCancel?.invoke().also { dismiss() } }
            btnBind.setOnClickListener { onResult.invoke(payType).also { dismiss() } }
        }
    }
}
