/*
 * Shows the balance passed in the arguments and hands the withdraw tap to the shared view model.
 * Build it with newInstance so the money argument exists, because requireArguments throws without
 * arguments.
 */
package com.common.withdraw.tixian

import android.os.Bundle
import androidx.core.os.bundleOf
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBinding

/** The withdraw dialog: the balance and a button that starts the withdrawal. */
class WithdrawDialogFragment : BaseWithdrawDialogFragment<WithdrawBaseViewModel, DialogWithdrawBinding>() {
    override fun layoutId() = R.layout.dialog_withdraw

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val money = requireArguments().getDouble("money")
        // Kotlin's Double formatting applies, so 12.5 shows as 12.5元 and 10 as 10.0元.
        mDatabind.tvMoney.text = "${money}元"
        mDatabind.btnWithdraw.setOnClickListener { mViewModel.withdraw(money) }
        mDatabind.btnClose.setOnClickListener { onDismiss() }
    }

    companion object {
        fun newInstance(money: Double) = WithdrawDialogFragment().apply { arguments = bundleOf("money" to money) }
    }
}
