/*
 * Shows a settings screen: initData asks the view model to load the setting list and restores the
 * background voice toggle from SpHelper, while createObserver sends loaded lists to the adapter
 * and update-check results to handleUpdateInfo. Row taps dispatch by item id to an update check,
 * the about page, the withdraw-privacy dialog, the log-out page, or a web page built from the
 * row's url and text. noticeIndex is recomputed on each list load and records which row has id 1,
 * so that update results can switch that row's notice flag on or off.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.destroy.LogOutFragment
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentUserSettingBinding
import com.garrilix.feed.ui.adapter.UserSettingAdapter
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.UserSettingViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.init
import com.lxj.xpopup.XPopup
import unnamed.AppVersionUtils
import unnamed.ClickUtils
import unnamed.SingleClick
import unnamed.SpHelper
import unnamed.UpdateHelper
import unnamed.showToast

class UserSettingFragment: BaseDbFragment<UserSettingViewModel, FragmentUserSettingBinding>() {

    /**
     * Created on first use in initAdapter, and the same instance receives every later list.
     */
    private val userSettingAdapter: UserSettingAdapter by lazy { UserSettingAdapter() }

    /**
     * Position of the row with id 1 in the current list, or -1 when there is no such row or no
     * list has arrived yet.
     */
    private var noticeIndex = -1

    override fun createObserver() {
        super.createObserver()
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed.
        mViewModel.settingResult.observe(viewLifecycleOwner) {
            onAboutListChanged(it)
        }
        mViewModel.updateInfo.observe(viewLifecycleOwner) {
            handleUpdateInfo(it)
        }
    }

    override fun initData() {
        mViewModel.loadSettingList()
        mDatabind.ivBackgroundVoice.isSelected = SpHelper.getBoolean("IS_OPEN_BACKGROUND_VOICE")
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setViewModel(mViewModel)
        mDatabind.setClick(ProxyClick())
        //标题
        mDatabind.includeTitle.titleBar.setTitle("设置")
        mDatabind.includeTitle.titleBar.setOnTitleBarListener(object : OnTitleBarListener{
            @SingleClick
            override fun onLeftClick(titleBar: TitleBar) {
                activity?.finish()
            }
        })
        //RecyclerView
        initAdapter()
    }

    inner class ProxyClick{
        //切换背景语音开关
        fun toggleBackgroundVoice(){
            // The new state is flipped first and then stored, so the saved flag matches what the
            // view shows.
            mDatabind.ivBackgroundVoice.isSelected = !mDatabind.ivBackgroundVoice.isSelected
            SpHelper.putBoolean("IS_OPEN_BACKGROUND_VOICE",mDatabind.ivBackgroundVoice.isSelected)
        }

        /**
         * 撤回隐私授权弹窗，回调后跳转应用详情设置页
         */
        fun toBackUserAgreement(){
            if (!ClickUtils.canClick())return
            XPopup.Builder(activity)
                .asCustom(WithdrawPrivacyDialog(mActivity) {
                    mActivity.startActivity(Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.parse("package:${this@UserSettingFragment.mActivity.packageName}")
                    })
                })
                .show()
        }

        /**退出登录，注销*/
        fun logOut(){
            startFragment(LogOutFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initAdapter(){
        mDatabind.rvSetting.init(GridLayoutManager(context, 1), userSettingAdapter, false)
        userSettingAdapter.setOnItemClickListener(object : OnItemClickListener {
            @SingleClick
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Dispatch uses the item's id, not its position: a row with id 3 opens
                // ToolAboutUsFragment wherever it sits, and any id not listed here, such as 2,
                // opens its url in a web view.
                when (userSettingAdapter.data[position].id) {
                    1 -> {
                        // Sends the installed version code as a string; the answer comes back
                        // through updateInfo into handleUpdateInfo.
                        mViewModel.checkUpdate(AppVersionUtils.getVersionCode().toString())
                    }
                    3 ->{
                        startFragment(ToolAboutUsFragment())
                    }
                    8 -> {
                        // A new ProxyClick is built for each tap; it holds no state, so this runs
                        // the same code the layout's click bindings use.
                        ProxyClick().toBackUserAgreement()
                    }
                    9 -> {
                        ProxyClick().logOut()
                    }
                    else -> {
                        WebViewActivity.start(
                            mActivity,
                            userSettingAdapter.data[position].url,
                            userSettingAdapter.data[position].text,
                            true
                        )
                    }
                }
            }
        })
    }

    private fun onAboutListChanged(result: UserSettingModel.Result){
        // For example, ids [2, 1, 3] give noticeIndex 1, and a null list gives -1 through the
        // elvis operator.
        noticeIndex = result.aboutList?.indexOfFirst { about ->
            about.id == 1
        } ?: -1
        // The adapter's data now matches the list that noticeIndex was computed from.
        userSettingAdapter.setList(result.aboutList)
    }

    private fun handleUpdateInfo(updateInfoBean: UpdateInfoBean?) {
        // Results can arrive after the fragment is gone, so it stops here before showing a toast
        // or touching the adapter.
        if (isDestroyed()) return
        // A null result is treated as "already up to date"; the row's notice is cleared only when
        // it is currently true.
        if (updateInfoBean == null) {
            "当前已是最新版本".showToast()
            if (noticeIndex != -1) {
                if (userSettingAdapter.data[noticeIndex].notice == true) {
                    setAboutNotice(false)
                }
            }
            return
        }
        val newVerCode = updateInfoBean.version
        // Any difference triggers the dialog, not only a higher number: a server version of 12
        // against an installed 11 shows the dialog, while 11 against 11 shows the toast.
        if (newVerCode != AppVersionUtils.getVersionCode()) {
            UpdateHelper().showUpdateDialog(this@UserSettingFragment, updateInfoBean)
        } else {
            "当前已是最新版本".showToast()
        }
        // The notice ends up true exactly when the dialog was shown above, and false otherwise.
        setAboutNotice(newVerCode != AppVersionUtils.getVersionCode())
    }

    private fun setAboutNotice(notice: Boolean?) {
        // This guard keeps adapter.data from being indexed at -1 when the list has no row with id
        // 1.
        if (noticeIndex != -1) {
            userSettingAdapter.let { adapter ->
                adapter.data[noticeIndex].notice = notice
                // Only that single row is redrawn, not the whole list.
                adapter.notifyItemChanged(noticeIndex)
            }
        }
    }

}
