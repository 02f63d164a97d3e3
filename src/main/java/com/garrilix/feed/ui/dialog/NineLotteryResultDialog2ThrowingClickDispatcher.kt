package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the advised click handler of the dialog's listener. */
class NineLotteryResultDialog2ThrowingClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  /**
   * Errors raised by onClickThrowing are not caught here; a normal return always yields null.
   */
  @Throws(Throwable::class)
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    `NineLotteryResultDialog$2`.onClickThrowing(args[0] as `NineLotteryResultDialog$2`, args[1] as
        View, args[2] as JoinPoint)
    return null
  }
}
