/*
 * Makes layoutId() abstract again, so subclasses must name their layout, and adds a check for an
 * activity that is gone or detached.
 */
package com.garrilix.mvvm.base

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel

abstract class BaseVmDbFragment<VM : ViewModel, DB : ViewDataBinding> : BaseDbFragment<VM, DB>() {
    abstract override fun layoutId(): Int

    fun isActivityGone(): Boolean {
        val activity = activity
        return activity == null || activity.isFinishing || activity.isDestroyed || !isAdded
    }
}
