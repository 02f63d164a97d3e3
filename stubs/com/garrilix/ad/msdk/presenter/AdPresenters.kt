// Stand-in for the ad SDK's presenters (ads are not rebuilt here): a banner is a labelled placeholder, an
// interstitial or reward ad "plays" as a dialog whose close is reported to the caller.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

interface AdCloseListener {
    fun onAdClose()
}

private fun play(activity: Activity, label: String, listener: AdCloseListener?) {
    AlertDialog.Builder(activity).setMessage(label).setPositiveButton("关闭广告", null)
        .setOnDismissListener { listener?.onAdClose() }.show()
}

class BannerAdPresenter(private val activity: Activity) {
    private var label = ""

    fun setPosition(position: Int, name: String) {
        label = "广告 · $name"
    }

    fun showBanner(container: ViewGroup, activity: Activity) {
        container.removeAllViews()
        container.addView(TextView(activity).apply {
            text = label
            gravity = Gravity.CENTER
            setBackgroundColor(Color.LTGRAY)
            setPadding(0, 40, 0, 40)
        })
    }
}

class InterFullSinglePresenter private constructor() {
    fun showAd(adId: Int, activity: Activity) = play(activity, "插屏广告 $adId", null)

    companion object {
        private val instance = InterFullSinglePresenter()

        @JvmStatic
        fun getInstance(activity: Activity) = instance
    }
}

class BestInterFullRewardAdPresenter private constructor() {
    fun showAd(activity: Activity, request: Any, callback: AdCloseListener) = play(activity, "激励视频广告", callback)

    companion object {
        private val instance = BestInterFullRewardAdPresenter()

        @JvmStatic
        fun getInstance(activity: Activity) = instance
    }
}
