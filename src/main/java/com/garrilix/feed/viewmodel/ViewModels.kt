/*
 * Three small view models for the home, settings and about pages. The first two start backend
 * requests through request and post what comes back, and the third only holds values its page
 * sets.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.network.Resource
import com.garrilix.common.network.request

class FeedHomeViewModel : ViewModel() {
    val mainResult = MutableLiveData<Resource<DDHLMainModel.Result>>()
    val userName = MutableLiveData<String>()
    val userMoney = MutableLiveData<String>()
    val showKefu = MutableLiveData<Boolean>()

    /**
     * Fills mainResult through the LiveData overload of request, so observers get a Resource
     * rather than the bare result.
     */
    fun loadMainData() = request(mainResult) { mainData() }
}

class UserSettingViewModel : ViewModel() {
    val settingResult = MutableLiveData<UserSettingModel.Result>()
    val updateInfo = MutableLiveData<UpdateInfoBean?>()

    fun loadSettingList() = request({ settingList() }) { settingResult.value = it }

    /** Posts null when [versionCode] is the latest, else what the newer version is. */
    fun checkUpdate(versionCode: String) = request({ checkUpdate(versionCode) }) { updateInfo.value = it }
}

class ToolAboutUsViewModel : ViewModel() {
    val versionName = MutableLiveData<String>()
    val appName = MutableLiveData<String>()
}
