/*
 * Holds the chat-group page's state as LiveData and starts its backend requests through request.
 * The first lambda is the call, an optional second one handles a failure, and the trailing one
 * receives the result. Boolean flags mark requests in flight for callers to read. The three
 * red-paper flags are all cleared by ended(), which also dismisses the shared loading dialog
 * before posting.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrilix.common.app.AppContext
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Resource
import com.garrilix.common.network.request
import unnamed.LoadingDialogHelper
import unnamed.TrackReporter

class ChatGroupViewModel : ViewModel() {
    val pageData = MutableLiveData<Resource<ChatGroupPageBean>>()
    val messageBackData = MutableLiveData<ChatGroupPageBean?>()
    val randomMessageData = MutableLiveData<ChatGroupPageBean?>()
    val feedMessageData = MutableLiveData<ChatGroupPageBean?>()
    val nextRedData = MutableLiveData<ChatGroupPageBean?>()
    val pageRefreshData = MutableLiveData<ChatGroupPageRefreshBean?>()
    val takeRedResult = MutableLiveData<ChatGroupResultBean?>()
    val redExpired = MutableLiveData<Boolean>()
    val newerRedExpireData = MutableLiveData<ChatGroupResultBean?>()
    val newerRedResult = MutableLiveData<ChatGroupResultBean?>()
    val userMoney = MutableLiveData<String>()
    val inputContent = MutableLiveData<String>()

    var isRandomLoading = false
    var isFeedLoading = false
    var isTakingRed = false
    var isTakingNewerRed = false
    var isCheckingNewerRed = false

    /**
     * groupType must be an integer string such as "2", or toInt throws inside the request block.
     */
    fun requestPage(actionType: String, groupType: String, extra: Int?) = request(pageData) { page(actionType, groupType.toInt()) }

    fun requestRandomMessage(groupType: String, redState: String) {
        isRandomLoading = true
        // Both paths clear isRandomLoading, and a failure posts null, so observers also hear about
        // a failed load.
        request({ randomMessage(groupType.toInt(), redState) }, {
            isRandomLoading = false
            randomMessageData.value = null
        }) {
            isRandomLoading = false
            randomMessageData.value = it
        }
    }

    fun requestFeedMessage() {
        isFeedLoading = true
        // Unlike the random message, a failure here only clears the flag and posts nothing.
        request({ feedMessage() }, { isFeedLoading = false }) {
            isFeedLoading = false
            feedMessageData.value = it
        }
    }

    fun replyMessage(groupType: String) = request({ replyMessage() }) { messageBackData.value = it }

    /**
     * A failure posts null into nextRedData, so observers see null rather than no update.
     */
    fun requestNextRed(groupType: String) = request({ nextRed() }, { nextRedData.value = null }) { nextRedData.value = it }

    fun refreshPageInfo() = request({ pageInfo() }) { pageRefreshData.value = it }

    fun onRedEnvelopeOpened() = TrackReporter.report(AppContext.context, "chat_group", "open_red", null)

    /** Posts the take, or redExpired when the red ran out of time; the loading dialog ends with the request. */
    fun takeRed(hongbaoId: String, groupType: String) {
        isTakingRed = true
        request({ takeRed(hongbaoId) }, { ended { ToastHelper.showToast(it.message) } }) {
            // is_expire is nullable: only true posts redExpired, while false or null posts the
            // result.
            ended { if (it.is_expire == true) redExpired.value = true else takeRedResult.value = it }
        }
    }

    fun checkNewerRedExpire() {
        isCheckingNewerRed = true
        request({ checkNewerRed() }, { ended { ToastHelper.showToast(it.message) } }) { ended { newerRedExpireData.value = it } }
    }

    fun takeNewerRed() {
        isTakingNewerRed = true
        request({ takeNewerRed() }, { ended { ToastHelper.showToast(it.message) } }) { ended { newerRedResult.value = it } }
    }

    /**
     * Shared by the three red-paper requests: any one of them ending clears all three flags, then
     * closes the loading dialog, then posts, so observers run with the dialog already gone.
     */
    private fun ended(post: () -> Unit) {
        isTakingRed = false
        isTakingNewerRed = false
        isCheckingNewerRed = false
        LoadingDialogHelper.dismiss()
        post()
    }
}
