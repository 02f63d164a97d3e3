/*
 * Holds the ad helpers: AdHelper shows an interstitial unless ads are disabled, AdRequestBuilder
 * collects a request's trigger and close listener, and AdCallbackWrapper passes an ad close on to
 * both.
 */
package unnamed

import android.app.Activity
import com.garrilix.ad.msdk.presenter.AdCloseListener
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppContext
import com.garrilix.common.event.CommonEvent
import org.greenrobot.eventbus.EventBus

object AdHelper {
    fun showAd(activity: Activity, adId: Int) {
        if (!AppContext.isAdDisabled()) InterFullSinglePresenter.getInstance(activity).showAd(adId, activity)
    }
}

class AdRequestBuilder(val activity: Activity, val timeout: Int) {
    var trigger = 0
        private set
    var listener: AdCloseListener? = null
        private set

    fun setAdInfo(trigger: Int, codeId: String, extra: String) {
        // trigger is the value AdCallbackWrapper later posts in CommonEvent.
        this.trigger = trigger
    }

    fun setAdListener(listener: AdCloseListener?) {
        this.listener = listener
    }

    /**
     * Returns the same instance, so setters called after build still change the request.
     */
    fun build() = this
}

/** Hands an ad's close to the request's listener and posts CommonEvent(trigger) for whoever waits on it. */
class AdCallbackWrapper(private val builder: AdRequestBuilder) : AdCloseListener {
    override fun onAdClose() {
        builder.listener?.onAdClose()
        EventBus.getDefault().post(CommonEvent(builder.trigger))
    }
}
