package com.garrilix.common.app

import android.content.Context

object AppContext {
    lateinit var context: Context

    private var loggingIn = false

    /** Ads are held back while a sign-in runs. */
    fun isAdDisabled() = loggingIn

    fun setLoggingIn(loggingIn: Boolean) {
        this.loggingIn = loggingIn
    }
}
