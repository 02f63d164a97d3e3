package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the original click body of the dialog's listener. */
class ADPlanRedPaperDialog1ClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    // Arguments come from state, not s: listener, clicked view, join point; a wrong type throws on
    // cast.
    `ADPlanRedPaperDialog$1`.onClick(args[0] as `ADPlanRedPaperDialog$1`, args[1] as View, args[2] as JoinPoint)
    return null
  }
}
