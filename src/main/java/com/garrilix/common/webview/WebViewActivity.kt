/*
 * Builds its layout in code: an optional TitleBar above a WebView, both in a vertical
 * LinearLayout. start packs the url, title and title flag into the intent extras that onCreate
 * reads back.
 */
package com.garrilix.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** A page with a title bar and a WebView that loads the given url. */
class WebViewActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The title bar shows unless show_title is passed as false, because the default is true.
        if (intent.getBooleanExtra("show_title", true)) {
            page.addView(TitleBar(this).apply {
                setTitle(intent.getStringExtra("title"))
                setOnTitleBarListener(object : OnTitleBarListener {
                    override fun onLeftClick(titleBar: TitleBar) = finish()
                })
            })
        }
        val webView = WebView(this)
        // -1 is MATCH_PARENT in both directions, so the WebView takes all the space left under the
        // bar.
        page.addView(webView, LinearLayout.LayoutParams(-1, -1))
        setContentView(page)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun start(activity: Activity, url: String?, title: String?, showTitle: Boolean) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra("url", url).putExtra("title", title).putExtra("show_title", showTitle))
        }
    }
}
