/*
 * Centered popup that lets the user pick one of two payout types, held in payType as 1 or 2, and
 * reports the choice through onResult. The two radio-style views clear each other's selected state
 * and swap which account layout is visible. Confirm reports the current payType, and cancel
 * reports 0. Every button dismisses the popup before calling onResult.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(
    activity: Activity,
    amount: Double,
    private val onResult: (Int) -> Unit
) : CenterPopupView(activity) {
    /**
     * Starts at 2 to match the selection made in onCreate; only the two click listeners change it,
     * so it holds either 1 or 2.
     */
    var payType: Int = 2

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_select_pay_type_common
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("zhangsan", "onDestroy---")
    }
    override fun onDismiss() {
        super.onDismiss()
        Log.e("zhangsan", "onDismiss---")
    }
    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawSelectPayTypeCommonBinding>(contentView)
        binding?.run {
            btnCancel.setOnClickListener {
                this@WithdrawSelectPayTypeDialog.dismiss()
                onResult.invoke(0)
            }

            // 默认选中支付宝
            rbWx.isSelected = true
            // After these three assignments rbZfb ends selected and rbWx unselected, which matches
            // the starting payType of 2.
            rbZfb.isSelected = true
            rbWx.isSelected = false
            layoutZfbAccount.visibility = View.VISIBLE

            // Selecting one type hides the other type's account layout, so only the chosen account
            // layout is shown.
            rbWx.setOnClickListener {
                payType = 1
                rbWx.isSelected = true
                rbZfb.isSelected = false
                layoutWxAccount.visibility = View.VISIBLE
                layoutZfbAccount.visibility = View.GONE
            }

            rbZfb.setOnClickListener {
                payType = 2
                rbZfb.isSelected = true
                rbWx.isSelected = false
                layoutZfbAccount.visibility = View.VISIBLE
                layoutWxAccount.visibility = View.GONE
            }

            // Reports whatever payType holds at click time, for example 1 after rbWx was tapped.
            btnConfirm.setOnClickListener {
                if (payType==2){
                    this@WithdrawSelectPayTypeDialog.dismiss()
                    onResult.invoke(2)
                }else{
                    this@WithdrawSelectPayTypeDialog.dismiss()
                    onResult.invoke(1)
                }
            }
        }
    }

    fun setChecked(check: Boolean) {

    }

}
