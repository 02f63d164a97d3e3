package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the original click body of the dialog's listener. */
class NineLotteryResultDialog1ClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    // Uses state, not s: slots hold listener, view, join point; a null or mistyped slot fails its
    // cast.
    `NineLotteryResultDialog$1`.onClick(args[0] as `NineLotteryResultDialog$1`, args[1] as View, args[2] as JoinPoint)
    return null
  }
}
