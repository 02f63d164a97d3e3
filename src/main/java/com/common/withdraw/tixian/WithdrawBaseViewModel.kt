/*
 * Runs the withdrawal over shared state, and attachActivity must run first: withdraw and the tip
 * dialog in check do nothing without an activity. The chosen pay type and the last check answer
 * stay in fields, and the bind and send requests reuse them. Results reach the UI only through the
 * LiveData events.
 */
package com.common.withdraw.tixian

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawTipDialog
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.network.request
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus

/**
 * The withdrawal's steps: the pay type is picked, the backend checks it, and each event tells the dialog what
 * comes next (bind an account, the large-amount verify, the phone permission, an ad) until the withdrawal is made.
 */
open class WithdrawBaseViewModel : ViewModel() {
    private var activity: Activity? = null
    private var info: WithdrawInfoBean? = null
    /**
     * Starts at 2 and is replaced by the dialog's non-zero choice; check and send both read it.
     */
    private var payType = 2
    private var verifyShown = false
    /**
     * Set by proceed before the ad branch, so it still holds the chosen path when the ad event
     * fires.
     */
    private var continueType = 0
    private val payBind = MutableLiveData<Int>()
    private val withdrawCheck = MutableLiveData<Boolean>()
    private val phoneCheck = MutableLiveData<Boolean>()
    private val extra = MutableLiveData<Boolean>()
    private val ad = MutableLiveData<Boolean>()
    private val success = MutableLiveData<WithdrawInfoBean>()

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun payBindEvent(): LiveData<Int> = payBind
    fun withdrawCheckEvent(): LiveData<Boolean> = withdrawCheck
    fun phoneCheckEvent(): LiveData<Boolean> = phoneCheck
    fun extraEvent(): LiveData<Boolean> = extra
    fun adEvent(): LiveData<Boolean> = ad
    fun withdrawSuccessEvent(): LiveData<WithdrawInfoBean> = success

    fun withdrawInfo() = info
    fun hasShownVerify() = verifyShown
    /**
     * verifyShown is only read and written through these two methods; nothing in this class sets
     * it on its own.
     */
    fun markVerifyShown(shown: Boolean) {
        verifyShown = shown
    }

    /** The pay type of the withdrawal, which picks the success dialog's icon. */
    fun successDialogType() = payType

    /** 0 continues with normalWithdraw, 1 with phoneWithdraw. */
    fun continueType() = continueType

    fun withdraw(amount: Double) {
        val activity = activity ?: return
        XPopup.Builder(activity).asCustom(WithdrawSelectPayTypeDialog(activity, amount) {
            // A result of 0 from the dialog counts as no choice and ends the flow without a
            // request.
            if (it != 0) {
                payType = it
                check()
            }
        }).show()
    }

    private fun check() = request({ withdrawCheck(payType) }) { bean ->
        info = bean
        // Code 1 or 2 shows the tip dialog with index 0 or 1; code 3 emits payType so the UI can
        // start binding; any other code, for example 0, goes to the phone check or straight to the
        // withdraw check.
        when (bean.code) {
            1, 2 -> activity?.let { XPopup.Builder(it).asCustom(WithdrawTipDialog(it, bean.code - 1) {}).show() }
            3 -> payBind.value = payType
            else -> if (bean.needPhoneCheck) phoneCheck.value = true else withdrawCheck.value = true
        }
    }

    fun onPayBindTypeTwo() = bind(2)

    fun onPayBindOtherType() = bind(1)

    /**
     * After binding succeeds, check runs again with the same payType, and its answer picks the
     * next step anew.
     */
    private fun bind(type: Int) = request({ bindPay(type) }) { check() }

    fun requestWithdraw() = proceed(0)

    fun withdrawAfterPermission() = proceed(1)

    private fun proceed(type: Int) {
        continueType = type
        when {
            // An ad comes before both paths; needAd comes from the last check answer, and a null
            // info skips the ad.
            info?.needAd == true -> ad.value = true
            type == 0 -> normalWithdraw(info)
            else -> phoneWithdraw(info)
        }
    }

    fun normalWithdraw(bean: WithdrawInfoBean?) = send(false)

    fun phoneWithdraw(bean: WithdrawInfoBean?) = send(true)

    /**
     * Success publishes the answer and posts UpdateUserInfoEvent so listeners reload the user;
     * failures fall to request's default toast.
     */
    private fun send(phoneChecked: Boolean) = request({ withdraw(payType, phoneChecked) }) {
        success.value = it
        EventBus.getDefault().post(UpdateUserInfoEvent())
    }
}
