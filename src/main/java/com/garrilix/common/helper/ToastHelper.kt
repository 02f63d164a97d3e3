/*
 * Shows a short toast through AppContext.context, which FeedApp sets in onCreate.
 */
package com.garrilix.common.helper

import android.widget.Toast
import com.garrilix.common.app.AppContext

object ToastHelper {
    fun showToast(message: String?) {
        Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show()
    }
}
