package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the advised click handler of the dialog's listener. */
class ADPlanRedPaperDialog1ThrowingClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  /**
   * Any throwable from onClickThrowing escapes unchanged; only a normal return reaches the null
   * result.
   */
  @Throws(Throwable::class)
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    `ADPlanRedPaperDialog$1`.onClickThrowing(args[0] as `ADPlanRedPaperDialog$1`, args[1] as View, args[2]
        as JoinPoint)
    return null
  }
}
