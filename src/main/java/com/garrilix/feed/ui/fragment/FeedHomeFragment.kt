/*
 * Runs the home feed screen. It reloads main-page data on every resume, on user-info events and on
 * refresh callbacks, then shows the user name, coin balance, avatar, a customer-service entry and
 * a red-packet task list from each successful result. The fragment registers on EventBus in
 * initView and unregisters in onDestroyView. On first launch it starts a WeChat login, and the
 * WeChat auth code comes back through onBindWXEvent. The layout's ClickProxy opens settings,
 * customer service and withdraw using the fields cached from the last successful result.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppContext
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.EventPosition
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.RefreshListener
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentFeedHomeBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.adapter.RedPaperAdapter
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.init
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DateUtil
import unnamed.ImageLoader
import unnamed.LogHelper
import unnamed.SafeRunnable
import unnamed.SingleClick
import unnamed.SpHelper
import unnamed.StatusBarHelper
import unnamed.TaskJumpHelper
import unnamed.ThreadHelper
import unnamed.UserInfoHelper
import unnamed.UserManager
import unnamed.ViewSizeHelper
import unnamed.WechatLoginCallback
import unnamed.WechatLoginHelper

class FeedHomeFragment:BaseDbFragment<FeedHomeViewModel,FragmentFeedHomeBinding>() , WechatLoginCallback,
    RefreshListener {

    /**
     * Created in initView. While it is null, onBindWXEvent and checkWechatLogin do nothing.
     */
    private var loginHelper: WechatLoginHelper? = null
    /**
     * Both counts come from hbTxTask on each success and fall back to 0 when hbTxTask or its field
     * is null. They are only read by openWithdraw.
     */
    private var lqNum:Int = 0
    private var totalNum:Int = 0
    /**
     * Taken from the first list entry on every success, even when the adapter is not refilled. An
     * empty list keeps the previous values.
     */
    private var firstItemType:Int = 0
    private val redPaperAdapter by lazy { RedPaperAdapter() }
    /**
     * Holds the last successful value and may be null. openCustomerService passes it as is.
     */
    private var kefuUrl: String? = ""
    private var userMoney: Double? = 0.0
    private var firstItemName: String? = ""

    private fun showBannerAd() {
        // No presenter is created when ads are disabled. Otherwise each call builds a new
        // presenter for the banner container.
        if (AppContext.isAdDisabled()) {
            return
        }
        val bannerAdPresenter = BannerAdPresenter(mActivity)
        bannerAdPresenter.setPosition(1, "首页")
        bannerAdPresenter.showBanner(mDatabind.flBannerAd, mActivity)
    }

    override fun createObserver() {
        super.createObserver()
        // Bound to the view lifecycle, so results stop arriving after onDestroyView.
        mViewModel.mainResult.observe(viewLifecycleOwner) {
            onMainDataResult(it)
        }
    }

    override fun initData() {
        mDatabind.setListener(this)
        showBannerAd()
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView() {
        //初始化recyclerView
        mDatabind.rvRedPaper.init(GridLayoutManager(context, 1), redPaperAdapter, false)
        redPaperAdapter.setOnItemClickListener(object : OnItemClickListener {
            @SingleClick
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The flag lives on the data object. The adapter's list is never replaced once
                // filled (see onMainDataResult), so the mark survives later refreshes. Every row
                // is redrawn before the jump, which uses that row's type and name.
                redPaperAdapter.data[position].isClick = true
                redPaperAdapter.notifyDataSetChanged()
                TaskJumpHelper.jump(
                    mActivity,
                    redPaperAdapter.data[position].type,
                    redPaperAdapter.data[position].name
                )
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setVm(mViewModel)
        mDatabind.setClick(ClickProxy())
        // The guard prevents a double registration if initView runs again for a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        loginHelper = WechatLoginHelper(mActivity,this)

        // This must run after loginHelper is created. Otherwise the first-login flag would be
        // cleared while the login call is skipped on null.
        checkWechatLogin()

        StatusBarHelper.setTransparent(mActivity)
        // Sizes the translucent spacer to the status bar height so content sits below the bar
        // after the transparent status bar is set.
        ViewSizeHelper.setHeight(mDatabind.flTranslucent, StatusBarHelper.getStatusBarHeight(mActivity))

        initRecyclerView()

        // An empty listener makes the layout clickable, so taps on it are consumed instead of
        // reaching views underneath.
        mDatabind.layoutContent.setOnClickListener {
        }

    }

    private fun showInterstitialAd() {
        if (isDestroyed()) {
            return
        }
        InterFullSinglePresenter.getInstance(mActivity).showAd(
            10016, mActivity
        )
    }

    /**
     *   请求主页ui数据
     * */
    private fun requestMainData() {
        mViewModel.loadMainData()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWXEvent(event: BindWXEvent?) {
        if (isDestroyed()) {
            return
        }
        // Only a non-empty code tagged with the HOME_PAGE position is used, so codes from logins
        // started on other screens are ignored.
        if (loginHelper != null && event != null && !TextUtils.isEmpty(event.code) && TextUtils.equals(
                event.position,
                EventPosition.HOME_PAGE.toString()
            )
        ) {
            loginHelper?.loginWithCode(event.code)
        }
    }

    private fun checkWechatLogin() {
        LogHelper.d(
            "FeedHomeFragment",
            "is_need_wechat_login:" + UserManager.config.isIs_show_wechat_sign_in
        )
        // The flag defaults to true and is cleared before the login starts. The prompt therefore
        // appears at most once, even if that login fails.
        val isFirstLogin = SpHelper.getBoolean("KEY_IS_FIRST_LOGIN", true)
        if (UserManager.config.isIs_show_wechat_sign_in && isFirstLogin) {
            SpHelper.putBoolean("KEY_IS_FIRST_LOGIN", false)
            // The flag is reset by onWechatLoginFailed, onWechatLoginSuccess and onDestroyView.
            AppContext.setLoggingIn(true)
            loginHelper?.login(EventPosition.HOME_PAGE.toString())
        }
    }

    override fun onDestroyView() {
        // Clears the flag in case a login was still pending when the view went away.
        AppContext.setLoggingIn(false)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        // This also covers the first display, so the first data load happens here and not in
        // initData.
        requestMainData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoEvent(event: UpdateUserInfoEvent?) {
        requestMainData()
    }

    /**
     *   请求主页ui数据的数据获取
     * */
    private fun onMainDataResult(resource: Resource<DDHLMainModel.Result>?) {
        // The binding receives every resource, including non-success statuses and null, before any
        // early return.
        mDatabind.setResource(resource)
        if (isDestroyed()) {
            return
        }
        // A result without data stops here. A non-success result with data falls through to the
        // empty else branch.
        if (resource == null || resource.data == null) {
            return
        }
        resource.data?.apply {
            when (resource.status) {
                Status.SUCCESS -> {
                    mDatabind.gpMain.visible()

                    mViewModel.userName.setValue(userName ?: "")
                    //用户金币数量
                    mViewModel.userMoney.setValue(userMoney.toString())
                    //客服url
                    mViewModel.showKefu.setValue(kefuUrl?.isNotEmpty())
                    // Inside apply, kefuUrl and userMoney resolve to the result's properties, so
                    // the fragment fields need the qualified this.
                    this@FeedHomeFragment.kefuUrl = kefuUrl
                    this@FeedHomeFragment.userMoney = userMoney

                    UserInfoHelper.getInstance().apply {
                        saveNickName(userName)
                        saveAvatarUrl(userPic)
                    }
                    ImageLoader.loadImage(
                        mActivity,
                        userPic ?: "",
                        mDatabind.ivHead
                    )


                    // Shows the interstitial at most once per calendar day. For example, if it was
                    // last shown yesterday at 23:00, a resume today at 08:00 fails isToday, so the
                    // ad shows and the timestamp is stored. A second resume at 09:00 passes
                    // isToday and skips it.
                    if (cpadSwitchMrscjrsy == 1) {
                        val lastTime = SpHelper.getLong("DDYL_LAST_MAIN_AD_TIME")
                        if (!DateUtil.isToday(lastTime) ) {
                            showInterstitialAd()
                            SpHelper.putLong("DDYL_LAST_MAIN_AD_TIME", System.currentTimeMillis())
                        }
                    }


                    lqNum = hbTxTask?.lqNum ?: 0
                    totalNum = hbTxTask?.totalNum ?: 0

                    //list
                    val list = list ?: emptyList()
                    if(list.isNotEmpty()){
                        firstItemType = list[0].type
                        firstItemName = list[0].name
                    }
                    // Once the adapter holds items, later results never replace them, which keeps
                    // click marks and order. An empty result leaves the adapter empty, so a later
                    // success can still fill it. Because apply is inline, this return leaves
                    // onMainDataResult.
                    if (redPaperAdapter.data.isNotEmpty()) {
                        return
                    }
                    redPaperAdapter.setList(list)
                }

                else -> {}
            }
        }
    }

    override fun onRefreshData() {
        requestMainData()
    }

    /**
     * Passed to the binding through setClick in initView. Its methods read the fields cached by
     * onMainDataResult.
     */
    inner class ClickProxy {
        fun openUserSetting() {
            startFragment(UserSettingFragment())
        }

        fun openCustomerService() {
            WebViewActivity.start(mActivity,kefuUrl,"人工客服",true)
        }

        /**
         *   打开提款页面
         * */
        fun openWithdraw() {
            // Blocks withdraw until the list has loaded, so the first item's type and name come
            // from real data. A null balance is sent as 0.0.
            if (redPaperAdapter.data.isEmpty()) {
                return
            }
            WithdrawEntryHelper.instance
                .showWithdraw(mActivity,this@FeedHomeFragment, userMoney?:0.0,totalNum,lqNum,firstItemType,firstItemName)
        }
    }

    override fun onWechatLoginFailed(message: String?) {
        if (isDestroyed()) {
            return
        }
        AppContext.setLoggingIn(false)
        // Shows the failure toast through the UI-thread helper.
        ThreadHelper.runOnUiThread(object : SafeRunnable() {
            override fun run() {
                ToastHelper.showToast("微信登录失败")
            }
        })
    }

    /**
     * Updates the stored profile, the name and the avatar right away, without waiting for the next
     * main-data request, and clears the sign-in prompt flag in the shared config.
     */
    override fun onWechatLoginSuccess(data: WechatBean?) {
        if (isDestroyed()) {
            return
        }
        UserInfoHelper.getInstance().apply {
            saveNickName(data?.nickname)
            saveAvatarUrl(data?.headimgurl)
            UserManager.config.isIs_show_wechat_sign_in = false
        }
        mViewModel.userName.setValue(data?.nickname)
        ImageLoader.loadImage(mActivity,data?.headimgurl?:"",mDatabind.ivHead)
        AppContext.setLoggingIn(false)
        ToastHelper.showToast("微信登录成功")
    }


}
