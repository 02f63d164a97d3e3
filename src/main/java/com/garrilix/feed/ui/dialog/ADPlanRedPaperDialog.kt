/*
 * Shows a popup whose confirm button plays a reward ad and, once the ad closes, asks the backend
 * to credit the red paper, then toasts the amount and posts UpdateUserInfoEvent. Each button gets
 * a listener object whose onClick goes through ClickWeaving, so TrackAction reporting and the
 * SingleClick throttle run before the companion onClick, which calls open() or dismiss(). The
 * listeners can only be set once the popup's content view exists, which is why onCreate sets them.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.garrilix.ad.msdk.presenter.AdCloseListener
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.backend.Backend
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.helper.ToastHelper
import kotlinx.coroutines.launch
import org.aspectj.lang.JoinPoint
import org.greenrobot.eventbus.EventBus
import unnamed.AdRequestBuilder
import unnamed.SingleClick
import unnamed.TrackAction

/** The ad-plan red paper: opening it plays a reward ad, after which the backend credits the red paper. */
class ADPlanRedPaperDialog(val activity: FragmentActivity) :
    CommonPopup(activity, "广告红包", "看完一段广告即可领取红包", "关闭", "開") {
    override fun onCreate() {
        super.onCreate()
        // Set after super.onCreate, so these listeners replace the plain dismiss that CommonPopup
        // put on the cancel button.
        btnConfirm.setOnClickListener(`ADPlanRedPaperDialog$1`(this))
        btnCancel.setOnClickListener(`ADPlanRedPaperDialog$2`(this))
    }

    fun open() {
        dismiss()
        BestInterFullRewardAdPresenter.getInstance(activity).showAd(activity, AdRequestBuilder(activity, 5000).build(), object : AdCloseListener {
            override fun onAdClose() {
                // Runs in the activity's lifecycle scope, so the backend call is cancelled if the
                // activity is destroyed first. The credit is requested on any close of the ad, and
                // the backend's answer alone yields the amount or the error toast.
                activity.lifecycleScope.launch {
                    runCatching { Backend.call { adPlanRed() } }.onSuccess {
                        ToastHelper.showToast("恭喜获得${it}元红包")
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                    }.onFailure { ToastHelper.showToast(it.message) }
                }
            }
        })
    }
}

/**
 * The companion onClick holds this button's own effect, open(), and the companion onClickThrowing
 * hands the same listener, view and join point on to the single-click step.
 */
class `ADPlanRedPaperDialog$1`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    @SingleClick
    @TrackAction(name = "ad_plan_red_paper", key = "open", desc = "old-new")
    override fun onClick(view: View) = ClickWeaving.onClick(this, view, ::ADPlanRedPaperDialog1ThrowingClickDispatcher)

    companion object {
        @JvmStatic
        fun onClick(listener: `ADPlanRedPaperDialog$1`, view: View, joinPoint: JoinPoint) = listener.dialog.open()

        @JvmStatic
        fun onClickThrowing(listener: `ADPlanRedPaperDialog$1`, view: View, joinPoint: JoinPoint) =
            ClickWeaving.onClickThrowing(listener, view, joinPoint, ::ADPlanRedPaperDialog1ClickDispatcher)
    }
}

class `ADPlanRedPaperDialog$2`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    @SingleClick
    @TrackAction(name = "ad_plan_red_paper", key = "close", desc = "random-close")
    override fun onClick(view: View) = ClickWeaving.onClick(this, view, ::ADPlanRedPaperDialog2ThrowingClickDispatcher)

    companion object {
        @JvmStatic
        fun onClick(listener: `ADPlanRedPaperDialog$2`, view: View, joinPoint: JoinPoint) = listener.dialog.dismiss()

        @JvmStatic
        fun onClickThrowing(listener: `ADPlanRedPaperDialog$2`, view: View, joinPoint: JoinPoint) =
            ClickWeaving.onClickThrowing(listener, view, joinPoint, ::ADPlanRedPaperDialog2ClickDispatcher)
    }
}
