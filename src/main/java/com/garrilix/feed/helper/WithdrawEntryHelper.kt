/*
 * Exposes one shared instance through a JvmField, so callers reach it as
 * WithdrawEntryHelper.instance.
 */
package com.garrilix.feed.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.lxj.xpopup.XPopup

/** With the red task done the withdraw dialog opens, else the task's progress; [onFinish] runs when it closes. */
class WithdrawEntryHelper {
    fun showWithdraw(
        activity: FragmentActivity,
        fragment: Fragment,
        money: Double,
        totalNum: Int,
        lqNum: Int,
        firstItemType: Int = 0,
        firstItemName: String? = null,
        onFinish: (() -> Unit)? = null
    ) {
        // With totalNum 5, an lqNum of 5 opens the withdraw dialog and an lqNum of 3 opens the
        // task dialog showing 3 of 5; a totalNum of 0 always passes.
        if (lqNum >= totalNum) {
            WithdrawDialogFragment.newInstance(money).apply { setDismissListener { onFinish?.invoke() } }
                .show(fragment.childFragmentManager, "withdraw")
        } else {
            // onFinish is not passed to the task dialog, so it runs only on the withdraw path.
            XPopup.Builder(activity).asCustom(WithdrawTaskDialog(activity, lqNum, totalNum, firstItemType, firstItemName)).show()
        }
    }

    companion object {
        @JvmField
        val instance = WithdrawEntryHelper()
    }
}
