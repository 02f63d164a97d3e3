// Stand-in for the TitleBar library (not served): a bar with a back control on the left and a title.
package com.hjq.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

interface OnTitleBarListener {
    fun onLeftClick(titleBar: TitleBar)
}

class TitleBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val leftView = TextView(context).apply { text = "返回"; setPadding(32, 24, 32, 24) }
    private val titleView = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(leftView)
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener) {
        leftView.setOnClickListener { listener.onLeftClick(this) }
    }
}
