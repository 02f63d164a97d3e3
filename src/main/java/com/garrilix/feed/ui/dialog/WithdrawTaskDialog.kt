/*
 * Tells how many red papers are still needed before a withdrawal, and its single button either
 * jumps to the named task or only closes. For example, lqNum 3 and totalNum 5 give the progress
 * 3/5 and ask for 2 more. The cancel text is null, so only the confirm button shows, and its click
 * is tracked and throttled through ClickWeaving.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import org.aspectj.lang.JoinPoint
import unnamed.SingleClick
import unnamed.TaskJumpHelper
import unnamed.TrackAction

/** The withdraw task's progress; its button leads to the first task, or only closes when there is none. */
class WithdrawTaskDialog(val activity: FragmentActivity, lqNum: Int, totalNum: Int, val type: Int, val name: String?) :
    CommonPopup(activity, "提现任务", "已领取红包 $lqNum/$totalNum，再领取${totalNum - lqNum}个即可提现", null,
        if (name == null) "知道了" else "去完成") {
    override fun onCreate() {
        super.onCreate()
        btnConfirm.setOnClickListener(`WithdrawTaskDialog$1`(this))
    }

    fun go() {
        dismiss()
        // With a null name nothing opens, matching the 知道了 button text; otherwise TaskJumpHelper
        // picks the page from type.
        if (name != null) TaskJumpHelper.jump(activity, type, name)
    }
}

class `WithdrawTaskDialog$1`(val dialog: WithdrawTaskDialog) : View.OnClickListener {
    @SingleClick
    @TrackAction(name = "withdraw_task", key = "go", desc = "old-new")
    override fun onClick(view: View) = ClickWeaving.onClick(this, view, ::WithdrawTaskDialog1ThrowingClickDispatcher)

    companion object {
        @JvmStatic
        fun onClick(listener: `WithdrawTaskDialog$1`, view: View, joinPoint: JoinPoint) = listener.dialog.go()

        @JvmStatic
        fun onClickThrowing(listener: `WithdrawTaskDialog$1`, view: View, joinPoint: JoinPoint) =
            ClickWeaving.onClickThrowing(listener, view, joinPoint, ::WithdrawTaskDialog1ClickDispatcher)
    }
}
