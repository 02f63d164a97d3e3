package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the advised click handler of the dialog's listener. */
class NineLotteryResultDialog1ThrowingClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  /**
   * Anything onClickThrowing throws passes through uncaught; after a normal return this closure
   * always returns null.
   */
  @Throws(Throwable::class)
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    `NineLotteryResultDialog$1`.onClickThrowing(args[0] as `NineLotteryResultDialog$1`, args[1] as
        View, args[2] as JoinPoint)
    return null
  }
}
