package com.garrilix.feed.ui.dialog

import android.view.View

import org.aspectj.lang.JoinPoint

import org.aspectj.runtime.internal.AroundClosure

/** Around-advice closure that runs the original click body of the dialog's listener. */
class WithdrawTaskDialog1ClickDispatcher(args: Array<Any?>) : AroundClosure(args) {
  override fun run(s: Array<Any?>): Any? {
    val args = this.state
    // Slot order in state is fixed: listener, view, join point; the s parameter goes unused.
    `WithdrawTaskDialog$1`.onClick(args[0] as `WithdrawTaskDialog$1`, args[1] as View, args[2] as JoinPoint)
    return null
  }
}
