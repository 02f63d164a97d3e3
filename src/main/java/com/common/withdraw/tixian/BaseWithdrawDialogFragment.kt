/*
 * Provides a base for withdraw dialogs that inflates a data-binding layout into a full-screen
 * transparent window, builds the ViewModel and reacts to its LiveData events by showing bind,
 * verify and success dialogs, asking for phone-state permission or showing an ad. onViewCreated
 * runs a fixed order: create the ViewModel, then initView (EventBus registration, activity attach,
 * permission launcher), then createObserver, then initData, so mViewModel must exist before any of
 * them. An EventBus event with code 999, the same code passed as the ad trigger, resumes
 * withdrawal according to continueType. Network-state observation is registered once, after a
 * delay following the first resume, and isFirst keeps the subclass hook quiet until that
 * registration finishes. Closing goes through notifyDismissListener before the dialog is
 * dismissed.
 */
package com.common.withdraw.tixian

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import com.common.withdraw.R
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.dialog.CommonAlertDialog
import com.garrilix.common.event.CommonEvent
import com.lxj.xpopup.XPopup

import me.hgj.jetpackmvvm.ext.getVmClazz
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdCallbackWrapper
import unnamed.AdRequestBuilder
import unnamed.DismissListener

/**
 * 提现弹窗基类：负责布局绑定、ViewModel创建、提现校验弹窗、权限请求与广告展示等通用处理
 */
abstract class BaseWithdrawDialogFragment<VM : WithdrawBaseViewModel,DB: ViewDataBinding> : DialogFragment() {


    /** 是否第一次加载 */
    private var isFirst = true

    /**
     * Holds the delayed network registration; onDestroy clears all its pending callbacks so that
     * registration cannot run after the fragment is destroyed.
     */
    private val handler = Handler()

    /**
     * Applied as the window gravity in setupWindow; it is center unless changed.
     */
    private var gravity: Int = Gravity.CENTER

    /**
     * Posts the registration only while the lifecycle is STARTED and isFirst is true;
     * registerNetworkObserver sets isFirst to false, so later resumes post nothing.
     */
    private fun onVisible() {
        if(lifecycle.currentState == Lifecycle.State.STARTED && isFirst){
            handler.postDelayed(
                { registerNetworkObserver() }, lazyLoadTime()
            )
        }
    }

    /**
     * Delay in milliseconds before the network observer is registered; subclasses can override it.
     */
    open fun lazyLoadTime(): Long {
        return 300
    }

    /** 初始化view */
    open fun initView(savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber is registered twice, and this method can run
        // again for each new view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mViewModel.attachActivity(requireActivity())
        // 初始化启动器，处理权限请求结果
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                // The permission result map is ignored, so withdrawal continues whether the
                // permission was granted or denied.
                mViewModel.withdrawAfterPermission()
            }
    }

    /**
     * 布局layoutId
     */
    abstract fun layoutId(): Int

    /**
     * 创建LiveData观察者
     */
    open fun createObserver() {
        Log.e("withdraw_tag","base-createObserver")
        // Observers use the fragment itself as lifecycle owner.
        mViewModel.payBindEvent().observe(this, ::onPayBindEvent)
        mViewModel.withdrawCheckEvent().observe(this, ::onWithdrawBigCheck)
        mViewModel.phoneCheckEvent().observe(this, ::onWithdrawVerifyState)
        mViewModel.extraEvent().observe(this, ::onNoOpEvent)
        mViewModel.adEvent().observe(this, ::onAdTriggerChanged)
        mViewModel.withdrawSuccessEvent().observe(this, ::onWithdrawSuccess)
    }
    //==========================ViewModel事件包装=========================//
    private fun onPayBindEvent(type: Int) {
        Log.e("withdraw_tag","base-收到事件")
        showPayBindDialog(type)
    }
    /**
     * The boolean argument is not used; the choice comes from withdrawInfo. When isBig is true and
     * no verify dialog has been shown yet, a type 0 verify dialog appears and its button calls
     * requestWithdraw. In every other case requestWithdraw runs at once. The !! expects
     * bigVerifyContent to be present whenever isBig is true.
     */
    private fun onWithdrawBigCheck(big: Boolean) {
        val bean = mViewModel.withdrawInfo()
        if (bean != null&&bean.isBig && !mViewModel.hasShownVerify()) {
            showVerifyDialog(mViewModel.withdrawInfo()?.bigVerifyContent!!,0)
        } else {
            mViewModel.requestWithdraw()
        }
    }
    /**
     * Uses the same check as onWithdrawBigCheck, but the verify dialog is type 1, whose button
     * leads to the phone permission request rather than requestWithdraw.
     */
    private fun onWithdrawVerifyState(needVerify: Boolean) {
        val bean = mViewModel.withdrawInfo()
        if (bean != null&&bean.isBig && !mViewModel.hasShownVerify()) {
            showVerifyDialog(mViewModel.withdrawInfo()?.bigVerifyContent!!,1)
        }else{
            requestPhonePermission()
        }
    }
    private fun onNoOpEvent(event: Boolean) {

    }
    /**
     * The trigger value is ignored; the ad always uses trigger 999, which matches the code
     * onContinueEvent waits for.
     */
    private fun onAdTriggerChanged(trigger: Boolean) {
        showInterstitialAd(requireActivity(), 999)
    }
    /**
     * The success dialog's callback passes its result to onDismiss(result), which closes this
     * fragment.
     */
    private fun onWithdrawSuccess(info: WithdrawInfoBean) {
        Log.e("withdraw_tag","successDialogType:"+mViewModel.successDialogType())
        XPopup.Builder(requireActivity()).asCustom(WithdrawSuccessNewDialog(requireActivity(), mViewModel.successDialogType(),
            info.amount, info.detail, info.footer) { onDismiss(it) }).show()
    }

    //==========================生命周期常规方法=========================//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置dialog为无标题样式
        setStyle(STYLE_NO_TITLE, 0)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is configured before inflation because DialogFragment has already created its
        // dialog by the time onCreateView runs.
        setupWindow()
        mDatabind =
            DataBindingUtil.inflate(inflater, layoutId(), container, false)
        mDatabind.lifecycleOwner = this
        return mDatabind.root
    }
    private fun setupWindow() {
        val dialog = dialog
        val win = dialog?.window
        // With no activity or no window there is nothing to style, so the defaults stay.
        if (activity == null || win == null) {
            return
        }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val params = win.getAttributes()
        params.gravity = gravity
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        win.decorView.setBackgroundColor(Color.TRANSPARENT)
        // Dims what is behind the dialog to 0.82, and the window fills the whole screen in both
        // directions.
        win.setDimAmount(0.82f)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        win.setAttributes(params)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on every new view so network registration can be posted again after the view is
        // recreated.
        isFirst = true
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }
    open fun initData(){

    }
    /**
     * 创建viewModel
     */
    private fun createViewModel(): VM {
        // Scoped to this fragment, so the ViewModel lives as long as the fragment does; getVmClazz
        // resolves the VM type from this fragment.
        return ViewModelProvider(this).get(getVmClazz(this))
    }
    override fun onResume() {
        super.onResume()
        onVisible()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels a registration that is still pending, for example when the fragment is destroyed
        // within lazyLoadTime of resuming.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 网络变化监听 子类重写
     */
    open fun onNetworkStateChanged(netState: NetState) {}

    // 收到编码为999的事件（与广告触发编码一致）后按类型继续提现
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: CommonEvent?) {
        event?.let {
            // continueType 0 resumes a normal withdrawal and 1 a phone withdrawal; any other value
            // does nothing.
            if (it.getCode() == 999) {
                when (mViewModel.continueType()) {
                    0 ->
                    mViewModel.normalWithdraw(mViewModel.withdrawInfo())
                    1 ->
                        mViewModel.phoneWithdraw(mViewModel.withdrawInfo())
                }
            }
        }
    }

    private var dismissListener: DismissListener? = null
    private var dismissed: Boolean = false    //dialog销毁标记
    fun setDismissListener(listener: DismissListener) {
        this.dismissListener = listener
    }

    /**
     * Set by onDismiss(result) before the dialog closes.
     */
    private var dismissResult: Any? = null


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, so each new view registers again.
        EventBus.getDefault().unregister(this)
    }

    open fun isDismissed(): Boolean {
        return dismissed
    }




    //===============  生命周期：分发dismiss()和onDismiss()

    override fun dismiss() {
        // The listener is notified before the dialog is removed.
        notifyDismissListener()
        super.dismiss()
    }
    private fun notifyDismissListener() {
        dismissListener?.onDismiss()
    }
    override fun onDismiss(dialog: DialogInterface) {

        // Calls super only while isDismissed() returns false, so a subclass that overrides
        // isDismissed can block the default handling.
        if (!isDismissed()) super.onDismiss(dialog)
    }

    // 记录结果、通知监听后关闭弹窗
    open fun onDismiss(result: Any? = null) {
        // Null when the caller passes no result.
        dismissResult = result
        notifyDismissListener()
        try {
            // dismissAllowingStateLoss still works after state has been saved; any exception is
            // only printed, so the caller never sees it.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //===============  状态判断：宿主Activity是否已不可用
    open fun isActivityGone(): Boolean {
        // True if any one of these holds: no activity, the activity is finishing or destroyed, or
        // the fragment is not added or is detached.
        val activity = activity
        return (activity == null
                || activity.isFinishing
                || activity.isDestroyed
                || !isAdded
                || isDetached)
    }

    //===============  显示：先移除再显示，避免重复添加导致显示失败

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // 先移除已经存在的同tag标记的Dialog,
            // 避免出现现有的![Dialog.isShowing],却[Fragment.isAdded()=true],导致[show()]方法显示失败问题
            manager.beginTransaction().remove(this).commit()
            // 然后显示调用 DialogFragment#show()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    private var adPresenter : BestInterFullRewardAdPresenter? = null
    // 激励视频广告
    fun showInterstitialAd(activity: Activity, adTrigger: Int) {
        // Fetched once and reused for later ads.
        if (adPresenter ==null) adPresenter = BestInterFullRewardAdPresenter.getInstance(activity)
        val builder = AdRequestBuilder(activity, 5000)
        builder.setAdInfo(adTrigger,  "", "")
        // No listener is set on the builder; results go through the AdCallbackWrapper built from
        // the same builder.
        builder.setAdListener(null)

        adPresenter?.showAd(
            activity,
            builder.build(),
            AdCallbackWrapper(builder)
        )
    }
    /**
     * type 0 continues with requestWithdraw and any other type with the phone permission request;
     * the close button only dismisses the dialog.
     */
    open fun showVerifyDialog(msg: String,type:Int) {
        val alertDialog = CommonAlertDialog(activity, true)
        alertDialog.setCanceledOnTouchOutside(true)
        val contentView = View.inflate(activity, R.layout.dialog_withdraw_verify, null)
        val mTvMsg = contentView.findViewById<TextView>(R.id.tv_msg)
        val btnVerify = contentView.findViewById<TextView>(R.id.verify_btn)

        val btnClose = contentView.findViewById<ImageView>(R.id.closeIv)
        // An empty message leaves the layout's own text in place; otherwise the message is
        // rendered as HTML.
        if (!TextUtils.isEmpty(msg)) {
            mTvMsg.text=Html.fromHtml(msg)
        }

        btnVerify.setOnClickListener {
            alertDialog.dismiss()
            if(type==0){
                mViewModel.requestWithdraw()
            }else
                requestPhonePermission()
        }
        btnClose.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(contentView)
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
        // Marking the dialog as shown makes later big-withdraw checks skip this dialog and proceed
        // directly.
        mViewModel.markVerifyShown(true)
    }


    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Only READ_PHONE_STATE is checked. If it is already granted, withdrawal continues at once;
     * otherwise the launcher asks for it. Before initView has set the launcher, nothing is
     * launched.
     */
    private fun requestPhonePermission() {
        val activity = activity ?: return
        val permissionList = ArrayList<String>()

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE)
        }

        if (permissionList.isEmpty()) {
            mViewModel.withdrawAfterPermission()
        } else {
            // 请求权限
            permissionLauncher?.launch(permissionList.toTypedArray())
        }
    }

    private fun showPayBindDialog(payType: Int) {
        val activity = activity ?: return
        val builder = XPopup.Builder(activity)
        // A click value of 2 goes to onPayBindTypeTwo; every other value goes to
        // onPayBindOtherType.
        val listener: (Int) -> Unit = { click: Int ->
            if (click == 2) {
                mViewModel.onPayBindTypeTwo()
            } else {
                mViewModel.onPayBindOtherType()
            }
        }
        val payBindDialog = PayBindDialog(activity, payType, listener)
        builder
            .asCustom(payBindDialog)
            .show()
    }



    private fun onNetStateChangedInternal(value: NetState) {
        // isFirst is still true while observeInFragment runs, so any value delivered during that
        // call is dropped before the subclass hook sees it.
        if (!isFirst) {
            onNetworkStateChanged(value)
        }
    }

    private fun registerNetworkObserver() {
        // Registration is skipped when the host is gone, and isFirst stays true.
        if (isActivityGone()) return
        NetworkStateManager.instance
            .mNetworkStateCallback
            .observeInFragment(this) { value ->
                onNetStateChangedInternal(value)
            }
        isFirst = false
    }
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mDatabind: DB

    /**
     * Assigned in onViewCreated before initView, createObserver and initData, all of which use it.
     */
    lateinit var mViewModel: VM

}
