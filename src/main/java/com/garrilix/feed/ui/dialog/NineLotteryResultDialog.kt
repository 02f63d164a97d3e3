/*
 * Shows the amount won in a lottery draw. Both buttons reach finish() through listeners backed by
 * ClickWeaving, so each click is reported under its own TrackAction key and throttled by
 * SingleClick before the popup closes and onFinish runs.
 */
package com.garrilix.feed.ui.dialog

import android.content.Context
import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.SingleClick
import unnamed.TrackAction

/** The prize of a NineLotteryFragment draw; either button closes it and ends the draw. */
class NineLotteryResultDialog(context: Context, amount: String, val onFinish: () -> Unit) :
    CommonPopup(context, "恭喜获得", "${amount}元已存入余额", "关闭", "开心收下") {
    override fun onCreate() {
        super.onCreate()
        // Replaces CommonPopup's plain dismiss on the cancel button, so closing the popup also
        // calls onFinish.
        btnConfirm.setOnClickListener(`NineLotteryResultDialog$1`(this))
        btnCancel.setOnClickListener(`NineLotteryResultDialog$2`(this))
    }

    /**
     * The order is dismiss, then onFinish; in NineLotteryFragment that callback is the fragment's
     * own dismiss(), which in turn fires the fragment's finish listener.
     */
    fun finish() {
        dismiss()
        onFinish()
    }
}

class `NineLotteryResultDialog$1`(val dialog: NineLotteryResultDialog) : View.OnClickListener {
    @SingleClick
    @TrackAction(name = "nine_lottery_result", key = "take", desc = "收下奖励", after = true)
    override fun onClick(view: View) = ClickWeaving.onClick(this, view, ::NineLotteryResultDialog1ThrowingClickDispatcher)

    /**
     * This companion onClick is the click's effect, finish(), the same as in the second listener;
     * the two listeners differ only in TrackAction key, description and after flag.
     */
    companion object {
        @JvmStatic
        fun onClick(listener: `NineLotteryResultDialog$1`, view: View, joinPoint: JoinPoint) = listener.dialog.finish()

        @JvmStatic
        fun onClickThrowing(listener: `NineLotteryResultDialog$1`, view: View, joinPoint: JoinPoint) =
            ClickWeaving.onClickThrowing(listener, view, joinPoint, ::NineLotteryResultDialog1ClickDispatcher)
    }
}

class `NineLotteryResultDialog$2`(val dialog: NineLotteryResultDialog) : View.OnClickListener {
    @SingleClick
    @TrackAction(name = "nine_lottery_result", key = "close", desc = "关闭奖励")
    override fun onClick(view: View) = ClickWeaving.onClick(this, view, ::NineLotteryResultDialog2ThrowingClickDispatcher)

    companion object {
        @JvmStatic
        fun onClick(listener: `NineLotteryResultDialog$2`, view: View, joinPoint: JoinPoint) = listener.dialog.finish()

        @JvmStatic
        fun onClickThrowing(listener: `NineLotteryResultDialog$2`, view: View, joinPoint: JoinPoint) =
            ClickWeaving.onClickThrowing(listener, view, joinPoint, ::NineLotteryResultDialog2ClickDispatcher)
    }
}
