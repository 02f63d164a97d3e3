/*
 * A SwipeRefreshLayout with a named setter that turns the pull-to-refresh gesture on or off
 * through isEnabled.
 */
package com.garrilix.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    fun setEnabledRefresh(enabled: Boolean) {
        isEnabled = enabled
    }
}
