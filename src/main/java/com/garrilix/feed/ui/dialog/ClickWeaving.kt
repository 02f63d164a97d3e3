/*
 * Runs the two click advices around a dialog listener's click. It builds an AspectJ
 * method-execution join point for the listener's onClick(View) and passes a closure over it to
 * TrackActionAspect. A second closure, made in onClickThrowing, goes to SingleClickAspect together
 * with the method's SingleClick annotation.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.reflect.Factory
import unnamed.SingleClick
import unnamed.SingleClickAspect
import unnamed.TrackAction
import unnamed.TrackActionAspect

/**
 * What compile-time weaving writes into a dialog listener's onClick(view): TrackActionAspect runs around (and
 * after) the click with a ThrowingClickDispatcher, whose onClickThrowing runs the single-click advice with a
 * ClickDispatcher, whose proceed runs the listener's own body.
 */
internal object ClickWeaving {
    private const val LINK_FLAGS = 69648

    /**
     * Looks up the public onClick(View) on the listener's runtime class, so the TrackAction and
     * SingleClick annotations are read from the concrete listener.
     */
    private fun onClickMethod(listener: View.OnClickListener) = listener.javaClass.getMethod("onClick", View::class.java)

    fun onClick(listener: View.OnClickListener, view: View, throwing: (Array<Any?>) -> AroundClosure) {
        val method = onClickMethod(listener)
        val factory = Factory(listener.javaClass.simpleName, listener.javaClass)
        val signature = factory.makeMethodSig(method.modifiers, method.name, listener.javaClass,
            method.parameterTypes, arrayOf("view"), arrayOf(), Void.TYPE)
        // The join point has the listener as both this and target and the clicked view as its only
        // argument; SingleClickAspect later picks that view out of the arguments.
        val joinPoint = Factory.makeJP(factory.makeSJP(JoinPoint.METHOD_EXECUTION, signature, 0), listener, listener, view)
        val trackAction = method.getAnnotation(TrackAction::class.java)
        try {
            TrackActionAspect.aspectOf().trackAround(throwing(arrayOf(listener, view, joinPoint)).linkClosureAndJoinPoint(LINK_FLAGS), trackAction)
        } finally {
            // In finally, so trackAfter runs even when the click body throws.
            TrackActionAspect.aspectOf().trackAfter(trackAction)
        }
    }

    fun onClickThrowing(listener: View.OnClickListener, view: View, joinPoint: JoinPoint, body: (Array<Any?>) -> AroundClosure) {
        val singleClick = onClickMethod(listener).getAnnotation(SingleClick::class.java)
        SingleClickAspect.aspectOf().aroundJoinPoint(body(arrayOf(listener, view, joinPoint)).linkClosureAndJoinPoint(LINK_FLAGS), singleClick)
    }
}
