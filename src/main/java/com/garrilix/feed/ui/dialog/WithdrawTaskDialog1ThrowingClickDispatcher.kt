package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the advised click handler of the dialog's listener. */
class WithdrawTaskDialog1ThrowingClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  /**
   * Throwables from onClickThrowing propagate unchanged; otherwise run returns null and nothing
   * else.
   */
  @Throws(Throwable::class)
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    `WithdrawTaskDialog$1`.onClickThrowing(args[0] as `WithdrawTaskDialog$1`, args[1] as View, args[2]
        as JoinPoint)
    return null
  }
}
