package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the original click body of the dialog's listener. */
class NineLotteryResultDialog2ClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    // Only state is read, never s; its order must be listener, then view, then join point.
    `NineLotteryResultDialog$2`.onClick(args[0] as `NineLotteryResultDialog$2`, args[1] as View, args[2] as JoinPoint)
    return null
  }
}
