package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the advised click handler of the dialog's listener. */
class ADPlanRedPaperDialog2ThrowingClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  /**
   * Whatever onClickThrowing throws reaches the caller as is; otherwise the closure returns null.
   */
  @Throws(Throwable::class)
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    `ADPlanRedPaperDialog$2`.onClickThrowing(args[0] as `ADPlanRedPaperDialog$2`, args[1] as View, args[2]
        as JoinPoint)
    return null
  }
}
