/*
 * Shows an about page: initData fills the view model with a "v"-prefixed version name and the app
 * name, and initView binds that view model and a ProxyClick handler to the layout and makes the
 * title bar's back button finish the host activity. Taps from the layout either open a web page
 * whose address is read from SpHelper under the same text used as the page title, or show a dialog
 * that can lead to this app's system details settings page.
 */
package com.garrilix.feed.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.ToolAboutUsFragmentBinding
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.lxj.xpopup.XPopup
import unnamed.AppVersionUtils
import unnamed.ClickUtils
import unnamed.SpHelper

class ToolAboutUsFragment: BaseDbFragment<ToolAboutUsViewModel, ToolAboutUsFragmentBinding>() {

    override fun initData() {
        mViewModel.versionName.value = "v"+AppVersionUtils.getVersionName()
        mViewModel.appName.value = "金财到手"
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setViewModel(mViewModel)
        // ProxyClick is an inner class, so the layout's click bindings can reach mActivity through
        // it.
        mDatabind.setClick(ProxyClick())
        //标题
        mDatabind.includeTitle.titleBar.setTitle("关于我们")
        mDatabind.includeTitle.titleBar.setOnTitleBarListener(object : OnTitleBarListener{
            override fun onLeftClick(titleBar: TitleBar) {
                activity?.finish()
            }
        })
    }

    inner class ProxyClick{
        /**第三方sdk列表*/
        fun openThirdPartySdkList(){
            // The address is stored in SpHelper under the key that also serves as the page title.
            WebViewActivity.start(mActivity,SpHelper.getString("第三方SDK列表"),"第三方SDK列表",true)
        }

        /**用户协议*/
        fun openUserAgreement(){
            WebViewActivity.start(mActivity,SpHelper.getString("用户协议"),"用户协议",true)
        }

        /**撤回隐私授权弹窗，回调后跳转应用详情设置页*/
        fun toBackUserAgreement(){
            // Returns early when ClickUtils.canClick() rejects the tap, so no dialog is built for
            // it.
            if (!ClickUtils.canClick())return
            XPopup.Builder(activity)
                .asCustom(WithdrawPrivacyDialog(mActivity) {
                    mActivity.startActivity(Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.parse("package:${this@ToolAboutUsFragment.mActivity.packageName}")
                    })
                })
                .show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
