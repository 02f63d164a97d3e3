/*
 * Runs a chat-group screen: a RecyclerView of typed message beans fed by ChatGroupViewModel
 * LiveData, with red envelopes that can be opened, counted down, expired and collected. Server
 * messages go through appendMessage, which turns each ChatGroupMessageBean into a text, red
 * envelope or AD bean in the shared messageList that also backs the adapter. Tapping a red goes
 * from redEnvelopeListener through canOpenRedEnvelope to a view-model take or newer-red check;
 * results open a result page through resultLauncher, and on return a red-arrived dialog restarts
 * message flow. Two coroutine jobs drive timing: one polls random messages and one counts down
 * group 3 reds. initView must register listeners, receivers and binders before the first onResume
 * loads the page, and onDestroyView undoes those registrations.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ReloadListener
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.databinding.FragmentChatGroupBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.drakeet.multitype.MultiTypeAdapter
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityHelper
import unnamed.AdHelper
import unnamed.DensityHelper
import unnamed.LoadingDialogHelper
import unnamed.LogHelper
import unnamed.MessageLeftADBinder
import unnamed.MessageLeftRedEnvelopeBinder
import unnamed.MessageLeftTextBinder
import unnamed.MessageRightTextBinder
import unnamed.NetworkChangeReceiver
import unnamed.RedEnvelopeListener
import unnamed.SpHelper
import unnamed.StatusBarHelper
import unnamed.ThrottleHelper
import unnamed.UserInfoHelper
import unnamed.ViewSizeHelper
import unnamed.getCurrentDate
import unnamed.isFlagSet

/**
 * Log tag shared by every LogHelper call in this fragment.
 */
private const val TAG = "ChatGroupFragment"

/**
 * 聊天群页面
 */
class ChatGroupFragment : BaseVmDbFragment<ChatGroupViewModel, FragmentChatGroupBinding>(),
    ReloadListener {

    /**
     * Assigned in registerActivityResult and handed to BaseReplaceFragmentActivity.start, so the
     * result page's return reaches onRedResultReturned.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set by send(1) so that the next showInputDialog builds a fresh dialog instead of reshowing
     * the old one.
     */
    private var inputDialogDismissed = false

    /**
     * In groups 1 and 2 this is true from a red being opened until its take result, newer-red
     * outcome or expiry arrives. While it is set, random message requests pass "2" instead of "0",
     * and onRedEnvelopeOpened fires only on the false-to-true change.
     */
    @Volatile
    private var redRequesting = false

    /**
     * The single pending delayed random request; startOneRandomMessage cancels it before launching
     * a new one, so at most one delay runs.
     */
    private var delayRandomMessageJob: Job? = null
    /**
     * The red most recently tapped; take results, newer-red results and the status updates that
     * follow all apply to this bean, and canOpenRedEnvelope compares tapped ids against it.
     */
    private var currentRedEnvelope: MessageLeftRedEnvelopeBean? = null
    /**
     * Counts non-AD items inserted since the last feed request; reset to 0 once it reaches
     * appear_ad_msg_num.
     */
    private var currentInsertMsgCount = 0

    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * Last page payload, replaced even on non-success results; most timing and threshold settings
     * are read from it with fallback defaults.
     */
    private var pageBean: ChatGroupPageBean? = null
    /**
     * requestFeedMessageIfPending requests the next red only while this is true and clears it when
     * the request goes out. It is set when a group 3 countdown ends, when nextRedData comes back
     * empty, and by the red-arrived dialog callback.
     */
    private var pendingFeedLoad = false
    /**
     * Window y of the money area, measured once in showRedArrivedDialog while still 0 or less and
     * then reused.
     */
    private var moneyRegionTop = 0
    private var inputDialog: BasePopupView? = null
    /**
     * When true, the next return from the result page shows the arrived dialog with needSendNewMsg
     * set, which restarts the message flow.
     */
    private var needShowRedArrived = false
    /**
     * Starts at 0 per instance, so the first checkBackFromResult in each instance resets the
     * stored counter.
     */
    private var lastRewardRunViewNum = 0
    private var pendingDelayScroll = false
    /**
     * A take result that arrived while the fragment was not resumed; onResume shows it later.
     */
    private var pendingResultRefresh = false
    /**
     * Gate for startOneRandomMessage. It is true from initView for groups other than 1; group 1
     * waits until the page has no newer red, until startRandomRunnable fires, or until the arrived
     * dialog sets it.
     */
    private var shouldStartRandomMessage = false
    private var spellSpeedCountDownJob: Job? = null

    /**
     * Single adapter instance; its items are reassigned to messageList after each update, so both
     * refer to the same list.
     */
    private val adapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }
    private var isFirstResume = true
    /**
     * -1 until parseGroupFlag runs; it is compared against 1, 2 and 3 throughout, and its string
     * form is sent with each request.
     */
    private var groupType: Int? = -1
    private var groupName: String? = ""
    /**
     * Mutated in place and assigned to adapter.items, so every add or move here changes the
     * adapter's data before the matching notify call.
     */
    private var messageList: MutableList<Any>? = mutableListOf()

    private val gson by lazy { Gson() }
    /**
     * Source for the money and withdraw-progress UI; page loads and pageRefreshData both write
     * into it.
     */
    private var refreshBean: ChatGroupPageRefreshBean? = ChatGroupPageRefreshBean()

    /**
     * Posted 10 s after a group 1 page load that holds a newer red, so polling starts late;
     * opening a newer red removes it first.
     */
    private val startRandomRunnable = Runnable {
        shouldStartRandomMessage = true
        startOneRandomMessage(1)
    }

    /**
     * Cleared on finger down so that incoming messages do not yank the list while the user reads;
     * resumeScrollRunnable sets it back.
     */
    @Volatile
    private var autoScrollEnabled = true

    /**
     * Runs static_oper_time seconds after the finger lifts; it re-enables auto scroll and jumps to
     * the newest message.
     */
    private val resumeScrollRunnable = Runnable {
        LogHelper.d(TAG, "list_up_count_down_can_scroll")
        autoScrollEnabled = true
        val count = adapter.items.size
        if (count > 0) {
            mDatabind.rvMessage.smoothScrollToPosition(count - 1)
        }
    }

    /**
     * Position after the item whose insertion reached the feed threshold; the feed observer moves
     * the next feed message there.
     */
    private var insertPosition = -1

    /**
     * 红包监听
     */
    private val redEnvelopeListener = object : RedEnvelopeListener {
        // Ignored when the activity is gone or canOpenRedEnvelope refuses. Otherwise it remembers
        // the bean, then sends it down a group-specific branch and a type-specific branch.
        override fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean) {
            if (isActivityGone()) {
                return
            }
            if (!canOpenRedEnvelope(redEnvelopeBean)) {
                return
            }
            currentRedEnvelope = redEnvelopeBean

            // Only groups 1 and 2 track redRequesting; group 3 relies on its countdown job
            // instead.
            if (groupType == 1 || groupType == 2) {
                if (!redRequesting) {
                    mViewModel.onRedEnvelopeOpened()
                }
                redRequesting = true
            }

            // hb_type 3 and 4 are handled as newer reds: they go through the expire check instead
            // of takeRed.
            val isNewer = redEnvelopeBean.hb_type == 3 || redEnvelopeBean.hb_type == 4
            LogHelper.d(TAG, "is_newer:${isNewer}  red_type:${redEnvelopeBean.hb_type}")
            when (groupType) {
                1 -> {
                    // A group 1 newer red cancels the delayed polling start; type 4 skips the open
                    // dialog and goes straight to the expire check.
                    if (isNewer) {
                        mDatabind.rvMessage.removeCallbacks(startRandomRunnable)
                        if (redEnvelopeBean.hb_type == 4) {
                            checkNewerRedExpire(1)
                            return
                        }
                    }
                }
                // Opening a red in group 3 stops the countdown. The completion handler then
                // receives a cancellation cause, so that red is not marked expired.
                3 -> {
                    val countDownJob = spellSpeedCountDownJob
                    if (countDownJob?.isCancelled == false || countDownJob?.isCompleted == false || countDownJob?.isActive == true) {
                        countDownJob?.cancel()
                    }
                }
            }

            // Types 1 and 3 show the open transition first, and its callback then checks the newer
            // red or takes the red.
            when (redEnvelopeBean.hb_type) {
                1, 3 -> {
                    ADTransitionDialog.showOpen(mActivity) {
                        if (isNewer) {
                            checkNewerRedExpire(0)
                        } else {
                            fetchOneRandomMessage(1)
                        }
                    }
                }

                else -> {
                    // Type 2 with ad_status 1 waits through the ad countdown before taking; every
                    // other type takes immediately.
                    if (redEnvelopeBean.hb_type == 2 && redEnvelopeBean.ad_status == 1) {
                        ADTransitionDialog.showAdCountdown3S(mActivity, "观看5s广告即可到账") {
                            fetchOneRandomMessage(1)
                        }
                        return
                    }
                    fetchOneRandomMessage(2)
                }
            }
        }
    }

    /**
     * Returns while an earlier countdown is still running, so only one red is counted at a time.
     */
    private fun startSpellSpeedCountDown() {
        val countDownJob = spellSpeedCountDownJob
        LogHelper.d(TAG, "spell_speed_group_count_down_job:${countDownJob?.isCompleted}  ${countDownJob?.isCancelled} ${countDownJob?.isActive}")
        if (countDownJob != null && !countDownJob.isCompleted) {
            return
        }

        // Scans in list order for the first red still pending (hb_status 1).
        val itemSize = adapter.items.size
        var item: MessageLeftRedEnvelopeBean? = null
        for (i in 0 until itemSize) {
            val envelopeBean = adapter.items[i] as? MessageLeftRedEnvelopeBean
            if (envelopeBean?.hb_status == 1) {
                item = envelopeBean
                break
            }
        }

        // Counts down the first pending red (hb_status 1) in list order and writes the remaining
        // seconds back into that bean each second. Example: expire 5 gives five one-second ticks,
        // then that red is marked expired and the next red is requested.
        val expire = item?.expire ?: 0
        LogHelper.d(TAG, "spell_speed_group_count_down:$expire")
        item?.let { redEnvelope ->
            if (expire <= 0) return
            // Runs on Main, so the bean's expire field is written on the UI thread; delay() is
            // cancellable, which lets cancel() end the loop early.
            spellSpeedCountDownJob = lifecycleScope.launch(Dispatchers.Main) {
                var currentExpire = expire
                while (currentExpire > 0) {
                    delay(1000)
                    currentExpire--
                    redEnvelope.expire = currentExpire
                }
            }

            // The cause is null only when the loop counts down to zero. Cancellation from
            // onDestroyView, or from opening a red in group 3, passes a CancellationException, so
            // the red is not marked expired and no next red is requested then.
            spellSpeedCountDownJob?.invokeOnCompletion {
                LogHelper.d(TAG, "start_next_red:${it?.localizedMessage}  ${it?.message}")
                if (it == null) {
                    // Only a natural finish marks the red expired (3) and asks for the next red.
                    setRedEnvelopeStatus(redEnvelope, 3)
                    pendingFeedLoad = true
                    requestFeedMessageIfPending()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        // The resource goes to the binding before the null check, so loading and error states
        // still reach the layout.
        mViewModel.pageData.observe(this) { resource ->
            mDatabind.setPageResource(resource)
            if (isActivityGone() || resource == null) {
                return@observe
            }
            pageBean = resource.data
            when (resource.status) {
                Status.SUCCESS -> {
                    updatePageUi()
                }

                else -> {

                }
            }
        }

        // Adds every message in the reply, swaps in the whole list with a full refresh, and jumps
        // to the bottom. If the reply holds a red, the older pending red is finished first, before
        // the new one is appended with hb_status 1.
        mViewModel.messageBackData.observe(this) { bean ->
            if (isActivityGone() || bean == null) return@observe
            val list = bean.list
            val redIndex = bean.list?.indexOfFirst { it.type == 1 } ?: -1
            if (redIndex != -1) {
                finishTookLastRed()
            }
            if (!list.isNullOrEmpty()) {
                for (item in list) {
                    messageList = appendMessage(item, messageList!!)
                }
            }
            adapter.items = messageList!!
            adapter.notifyDataSetChanged()
            mDatabind.rvMessage.scrollToPosition((messageList?.size ?: 0) - 1)
            if (groupType == 3 && redIndex != -1) {
                startSpellSpeedCountDown()
            }
        }

        // The field is set directly so the bean is updated even if it is no longer in the list;
        // setRedEnvelopeStatus then redraws its row. If the fragment is not resumed, the result
        // waits for onResume.
        mViewModel.takeRedResult.observe(this) {
            if (isActivityGone() || it == null) return@observe
            currentRedEnvelope?.hb_status = 2
            setRedEnvelopeStatus(currentRedEnvelope, 2)
            if (isResumed) {
                showRedResult(it)
            } else {
                pendingResultRefresh = true
            }
            if (groupType == 1 || groupType == 2) {
                redRequesting = false
            }
        }

        // Only true values act; for groups 1 and 2 this finishes the pending red and frees
        // redRequesting.
        mViewModel.redExpired.observe(this) {
            if (!isActivityGone() && it) {
                LogHelper.d(TAG, "get_one_random_msg333:expire")
                if (groupType == 1 || groupType == 2) {
                    finishTookLastRed()
                    redRequesting = false
                }
            }
        }

        // Null refreshes are ignored, so the last known money data stays shown.
        mViewModel.pageRefreshData.observe(this) {
            if (isActivityGone()) return@observe
            if (it != null) {
                refreshBean = it
                updateMoneyWithdrawProgress()
            }
        }

        // Only an explicit false for is_expire proceeds to take the newer red; true or null marks
        // the current red expired (3).
        mViewModel.newerRedExpireData.observe(this) {
            if (isActivityGone() || it == null) {
                return@observe
            }
            if (it.is_expire == false) {
                activity?.let { LoadingDialogHelper.show(it, "正在领取中") }
                mViewModel.takeNewerRed()
            } else {
                redRequesting = false
                setRedEnvelopeStatus(currentRedEnvelope, 3)
            }
        }

        // needShowRedArrived makes the return from the result page show the arrived dialog and
        // resume the message flow.
        mViewModel.newerRedResult.observe(this) {
            if (isActivityGone() || it == null) return@observe

            redRequesting = false
            currentRedEnvelope?.hb_status = 2
            setRedEnvelopeStatus(currentRedEnvelope, 2)
            needShowRedArrived = true
            it.is_newer_red = true

            openRedResultPage(it)
        }

        // Appends the first feed message, then moves it from the end to insertPosition. Example:
        // with 10 items and insertPosition 4, removeAt(9) and add(4) place it fifth; with
        // insertPosition -1 it stays last.
        mViewModel.feedMessageData.observe(this) { bean ->
            if (isActivityGone() || bean == null) return@observe
            val list = bean.list
            if ((list?.size ?: 0) <= 0) {
                return@observe
            }

            messageList = appendMessage(list?.get(0), messageList!!)

            adapter.items = messageList!!
            val itemCount = messageList?.size ?: 0
            if (itemCount > 1) {
                val targetPosition = if (insertPosition in 0 until itemCount) {
                    insertPosition
                } else {
                    itemCount - 1
                }
                messageList!!.add(targetPosition, messageList!!.removeAt(itemCount - 1))

                if (targetPosition < adapter.items.size) {
                    adapter.notifyItemInserted(targetPosition)
                    adapter.notifyItemRangeChanged(targetPosition - 1, itemCount - 1)
                }
                if (autoScrollEnabled) {
                    mDatabind.rvMessage.smoothScrollToPosition(itemCount - 1)
                }
            }
        }

        // Each handled reply schedules the next delayed request, which forms the polling loop; an
        // empty reply restarts the delay as well.
        mViewModel.randomMessageData.observe(this) { bean ->//随机消息
            if (isActivityGone()) {
                return@observe
            }

            val size = bean?.list?.size ?: 0
            if (bean != null && size > 0) {
                val redIndex = bean.list?.indexOfFirst { it.type == 1 }
                // A red in the reply finishes the older pending red before the new one is
                // appended.
                if (redIndex != -1) {
                    finishTookLastRed()
                }
                messageList = appendMessage(bean.list?.get(0), messageList!!)

                adapter.items = messageList!!
                val itemCount = messageList?.size ?: 0
                if (itemCount > 1) {
                    adapter.notifyItemInserted(itemCount - 1)
                    adapter.notifyItemRangeChanged(itemCount - 2, itemCount - 1)
                    if (autoScrollEnabled) {
                        mDatabind.rvMessage.smoothScrollToPosition(itemCount - 1)
                    }
                }
                if (groupType == 3 && redIndex != -1) {//返回的消息中包含红包，更新红包倒计时
                    startSpellSpeedCountDown()
                }
                startOneRandomMessage(4)
            } else {
                startOneRandomMessage(3)//消息为空，继续起定时器
            }
        }

        // A finish flag only shows the run-out toast. An empty list sets pendingFeedLoad so that a
        // later network change in group 3, or the arrived dialog, asks again.
        mViewModel.nextRedData.observe(this) { bean ->
            if (isActivityGone()) {
                return@observe
            }
            if (bean?.finish == true) {
                ToastHelper.showToast(getString(R.string.chat_group_tip_red_run_out))
                return@observe
            }
            val size = bean?.list?.size ?: 0
            if (bean != null && size > 0) {
                messageList = appendMessage(bean.list?.get(0), messageList!!)
                adapter.items = messageList!!
                val itemCount = messageList?.size ?: 0
                if (itemCount > 1) {
                    adapter.notifyItemInserted(itemCount - 1)
                    adapter.notifyItemRangeChanged(itemCount - 2, itemCount - 1)
                    if (autoScrollEnabled) {
                        mDatabind.rvMessage.smoothScrollToPosition(itemCount - 1)
                    }
                }
                val redIndex = bean.list?.indexOfFirst { it.type == 1 }
                if (groupType == 3 && redIndex != -1) {
                    startSpellSpeedCountDown()
                }
            } else {
                pendingFeedLoad = true
            }
        }

    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    private fun updatePageUi() {
        // Pull to refresh stays disabled from initView until the first successful page.
        mDatabind.refreshLayout.setEnabledRefresh(true)
        mDatabind.refreshLayout.setRefreshing(false)
        mDatabind.tvTitle.text = groupName + "(" + pageBean?.people_num + ")"

        // Copies the page's money and task fields into refreshBean, so the progress bar and
        // withdraw read a single source whether data came from a page load or from
        // pageRefreshData.
        refreshBean?.let {
            it.user_money = pageBean?.user_money
            it.ew_tx_task?.let { task ->
                task.sy_dk_num = pageBean?.sy_dk_num
                task.user_video_num = pageBean?.user_video_num
                task.video_num = pageBean?.video_num
                task.has_de_tx = pageBean?.has_de_tx
            }
            it.hb_tx_task = pageBean?.hb_tx_task
        }

        updateMoneyWithdrawProgress()

        var scrollPosition = 0
        // pageActionType 1 rebuilds the list from scratch; 2 builds the new messages separately
        // and inserts them.
        when (pageBean?.pageActionType) {
            1 -> {
                messageList?.clear()
                val list = pageBean?.list
                if (!list.isNullOrEmpty()) {
                    for (item in list) {
                        messageList = appendMessage(item, messageList!!)
                    }
                }
            }
            2 -> {
                // Finishes the older pending red before any new red is inserted.
                val hasRedEnvelopeFinish = (pageBean?.list?.indexOfFirst { it.type == 1 } ?: -1) != -1
                if (hasRedEnvelopeFinish) {
                    finishTookLastRed()
                }
                var addedList: MutableList<Any>? = mutableListOf()
                val list = pageBean?.list
                if (!list.isNullOrEmpty()) {
                    for (item in list) {
                        addedList = appendMessage(item, addedList!!)
                    }
                    val insertSize = addedList?.size ?: 0
                    if (insertSize > 0) {
                        scrollPosition = insertSize - 1
                        messageList?.let {
                            // pullMoreAddPosition 1 prepends and anything else appends. Example: 5
                            // older messages prepended give scrollPosition 4, the last inserted
                            // item.
                            val start = if (pageBean?.pullMoreAddPosition == 1) 0 else adapter.items.size
                            it.addAll(start, addedList!!)
                        }
                    }
                }
            }
        }

        // A full refresh here does not trigger onItemRangeInserted, so rebuilt pages do not count
        // toward the feed threshold.
        adapter.items = messageList!!
        adapter.notifyDataSetChanged()

        when (pageBean?.pageActionType) {
            1 -> {
                if (pageBean?.finish == true) {
                    ToastHelper.showToast(getString(R.string.chat_group_tip_red_run_out))
                }
                mDatabind.rvMessage.smoothScrollToPosition((messageList?.size ?: 0) - 1)
                // Other groups start polling at once. Group 1 with a newer red (type 3 or 4)
                // defers polling by 10 s through startRandomRunnable; otherwise it enables and
                // starts polling immediately.
                if (groupType != 1) {
                    startOneRandomMessage(6)
                } else {
                    if (hasRedEnvelopeOfType(intArrayOf(3, 4))) {
                        pendingDelayScroll = true
                    } else {
                        shouldStartRandomMessage = true
                        startOneRandomMessage(5)
                    }
                    if (pendingDelayScroll) {
                        pendingDelayScroll = false
                        mDatabind.rvMessage.postDelayed(startRandomRunnable, 10000L)
                    }
                }
            }
            2 -> {
                mDatabind.rvMessage.scrollToPosition(scrollPosition)
            }
        }

        // In group 3, a page that contains any red starts the countdown on the first pending one.
        val redIndex = pageBean?.list?.indexOfFirst { it.type == 1 } ?: -1
        if (groupType == 3 && redIndex != -1) {
            startSpellSpeedCountDown()
        }

        // With the page switch on, ad 10014 shows when isFlagSet(63) is false or no date is stored
        // under KEY_ENTER_CHAT_GROUP; the current date is then stored.
        if (pageBean?.cpad_switch_mrscjrhbqym == 1) {
            if (!isFlagSet(63) || TextUtils.isEmpty(SpHelper.getString("KEY_ENTER_CHAT_GROUP", ""))) {
                AdHelper.showAd(mActivity, 10014)
                SpHelper.putString("KEY_ENTER_CHAT_GROUP", getCurrentDate())
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateMoneyWithdrawProgress() {
        // Kotlin's toString on a null user_money yields the string "null".
        mViewModel.userMoney.value = refreshBean?.user_money.toString()
        // has_de_tx 1 hides the bar entirely and skips the progress update.
        if (refreshBean?.ew_tx_task?.has_de_tx == 1) {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
            return
        }

        val maxTaskNum = refreshBean?.ew_tx_task?.video_num ?: 0
        val currentTaskNum = refreshBean?.ew_tx_task?.user_video_num ?: 0
        if (maxTaskNum > 0) {
            // visible() runs only while the bar is hidden.
            if (mDatabind.includeMoneyWithdrawProgress.root.visibility != View.VISIBLE) {
                mDatabind.includeMoneyWithdrawProgress.root.visible()
            }
            // The text is read back from the ProgressBar, which clamps progress to max. Example:
            // user_video_num 7 and video_num 5 display "5/5".
            mDatabind.includeMoneyWithdrawProgress.progressBar.max = maxTaskNum
            mDatabind.includeMoneyWithdrawProgress.progressBar.progress = currentTaskNum
            mDatabind.includeMoneyWithdrawProgress.tvProgress.text =
                "${mDatabind.includeMoneyWithdrawProgress.progressBar.progress}/${mDatabind.includeMoneyWithdrawProgress.progressBar.max}"

        } else {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
        }
    }

    /**
     * 请求下一个红包
     */
    @Synchronized
    private fun requestFeedMessageIfPending() {
        // Requires the pending flag, a live visible fragment and a live activity; the flag is
        // cleared only when the request is actually sent.
        if (pendingFeedLoad && !isActivityGone() && isVisible) {
            if (ActivityHelper.isAlive(mActivity)) {
                pendingFeedLoad = false
                mViewModel.requestNextRed(groupType.toString())
            }
        }
    }

    /**
     * 延时请求一条随机消息
     */
    @Synchronized
    private fun startOneRandomMessage(refreshPosition: Int) {
        // refreshPosition is only logged, to identify the caller.
        LogHelper.d(TAG, "start_one_random_message_call_position:$refreshPosition")
        LogHelper.d(
            TAG,
            "start_one_random_message:${mViewModel.isRandomLoading} ${mViewModel.pageData.value?.data != null}" +
                    "   isVisible=$isVisible  isResumed=$isResumed isHidden=$isHidden" +
                    "${ActivityHelper.isAlive(mActivity)}  $shouldStartRandomMessage"
        )
        // Skips while a random request is in flight, before page data exists, when hidden, or
        // while polling is not enabled.
        if (isActivityGone() || mViewModel.isRandomLoading) return
        if (mViewModel.pageData.value?.data == null || !isVisible || !ActivityHelper.isAlive(mActivity) || !shouldStartRandomMessage) return

        val job = delayRandomMessageJob
        // Cancelling restarts the delay from zero, so repeated calls postpone the next request
        // rather than stacking requests.
        if (job?.isCancelled == false || job?.isCompleted == false || job?.isActive == true) {
            job?.cancel()
        }
        delayRandomMessageJob = lifecycleScope.launch {
            // ad_msg_rate is in seconds; for example, 8 gives an 8000 ms wait, and a missing value
            // gives 5000 ms.
            delay((pageBean?.ad_msg_rate ?: 5) * 1000L)

            // Visibility is checked again because the fragment may have been hidden during the
            // delay.
            if (isVisible && !isActivityGone()) {
                mViewModel.requestRandomMessage(groupType.toString(), if (redRequesting) {
                    "2"
                } else if (groupType == 3) {
                    "2"
                } else {
                    "0"
                })
            }
        }
    }

    /**
     * Maps each bean class to its binder; the red binder reports taps to redEnvelopeListener.
     */
    private fun setupRecyclerView() {
        adapter.apply {
            register(MessageLeftTextBean::class.java, MessageLeftTextBinder())
            register(MessageRightTextBean::class.java, MessageRightTextBinder())
            register(MessageLeftRedEnvelopeBean::class.java, MessageLeftRedEnvelopeBinder(redEnvelopeListener))
            register(MessageLeftADBean::class.java, MessageLeftADBinder())
        }
        // Only notifyItemInserted paths reach this observer. Example: with appear_ad_msg_num 3,
        // the third counted insertion at position 20 sets insertPosition 21 and requests a feed
        // message.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                LogHelper.d(TAG, "has_data_insert:itemCount=$positionStart" +
                        "  itemCount=$itemCount currentInsertMsgCount=$currentInsertMsgCount appear_ad_msg_num=${pageBean?.appear_ad_msg_num}")
                // An inserted MessageLeftADBean does not count toward the threshold.
                if (adapter.items[positionStart] is MessageLeftADBean) {
                    return
                }
                currentInsertMsgCount += itemCount

                LogHelper.d(TAG, "final_currentInsertMsgCount=$currentInsertMsgCount")
                if (currentInsertMsgCount >= (pageBean?.appear_ad_msg_num ?: 3)) {
                    LogHelper.d(TAG, "final_current_insert_position=${currentInsertMsgCount}")
                    insertPosition = positionStart + 1
                    requestFeedMessage()
                    currentInsertMsgCount = 0
                }
            }
        })
        mDatabind.rvMessage.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Without an animator, status changes sent through notifyItemChanged redraw the row
            // directly.
            itemAnimator = null
            adapter = this@ChatGroupFragment.adapter
        }
    }

    /**
     * 刷新页面信息
     */
    private fun fetchRedInfo() {
        mViewModel.refreshPageInfo()
    }

    /**
     * Wires the fragment, a Controller and the view model into the layout binding; the title shows
     * the bare group name until the page adds the member count.
     */
    override fun initData() {
        mDatabind.setFragment(this)
        mDatabind.setController(Controller())
        mDatabind.setViewModel(mViewModel)
        mDatabind.tvTitle.text = groupName
    }

    /**
     * Unlike requestFeedMessageIfPending, this ignores pendingFeedLoad and is guarded only by
     * isFeedLoading, page data and visibility.
     */
    private fun requestFeedMessage() {
        LogHelper.d(
            TAG,
            "request_one_feed_message:${mViewModel.isFeedLoading} ${mViewModel.pageData.value?.data != null}" +
                    "   $isVisible  ${ActivityHelper.isAlive(mActivity)}"
        )
        if (isActivityGone() || mViewModel.isFeedLoading) return
        if (mViewModel.pageData.value?.data != null && isVisible && ActivityHelper.isAlive(mActivity)) {
            mViewModel.requestFeedMessage()
        }
    }

    /**
     * Click handlers reached through the layout binding; showInputDialog and the arrived dialog
     * call them through mDatabind.controller.
     */
    inner class Controller {
        /**
         * 提现
         */
        fun withdraw() {
            LogHelper.d(TAG, "click_withdraw")
            // Without hb_tx_task nothing opens. The withdraw callback refreshes page info
            // afterwards.
            if (refreshBean?.hb_tx_task == null) return

            LogHelper.d(TAG, "withdraw_info_json:${gson.toJson(refreshBean?.hb_tx_task)}")

            WithdrawEntryHelper.instance.showWithdraw(
                mActivity,
                this@ChatGroupFragment,
                refreshBean?.user_money?.toDouble() ?: 0.0,
                refreshBean?.hb_tx_task?.total_num ?: 0,
                refreshBean?.hb_tx_task?.lq_num ?: 0
            ) {
                fetchRedInfo()
            }
        }

        /**
         * type 1 discards the cached input dialog; the dialog itself sends with 2.
         */
        fun send(type: Int) {
            if (!ThrottleHelper.canRun("send_msg", 800)) return
            LogHelper.d(TAG, "click_send")
            val sendContent = mViewModel.inputContent.value?.trim()
            if (TextUtils.isEmpty(sendContent)) {
                ToastHelper.showToast(getString(R.string.chat_group_what_you_say))
                return
            }

            // The message is shown locally before replyMessage asks for a reply. If this message
            // is the only item, neither the notify nor the reply request runs.
            if (messageList != null && !isActivityGone()) {
                val createRightMessageBean = MessageRightTextBean().apply {
                    msg = sendContent
                    val nick = UserInfoHelper.getInstance().nickName
                    name = if (TextUtils.isEmpty(nick)) "我" else nick
                    touxiang = UserInfoHelper.getInstance().avatar
                    this.type = 3
                }
                if (type == 1) {
                    inputDialogDismissed = true
                }
                mViewModel.inputContent.value = ""
                mDatabind.includeInputBar.tvSend.isActivated = false
                messageList?.add(createRightMessageBean)
                val businessCount = messageList?.size ?: 0
                if (businessCount > 1) {
                    adapter.apply {
                        notifyItemInserted(businessCount - 1)
                        notifyItemRangeChanged(
                            businessCount - 2,
                            businessCount - 1
                        )
                        mDatabind.rvMessage.scrollToPosition(businessCount - 1)
                        mViewModel.replyMessage(groupType.toString())
                    }
                }
            }
        }

        /**
         * Checks run in order: no remaining payouts, no task, task complete (lottery), otherwise a
         * tip. Example: video_num 5, user_video_num 3 and sy_dk_num 2 show the tip with 2 left and
         * 2 remaining.
         */
        fun clickMoneyTask() {
            if (!ThrottleHelper.canRun("send_msg", 800)) return
            val maxTaskNum = refreshBean?.ew_tx_task?.video_num ?: 0
            val currentTaskNum = refreshBean?.ew_tx_task?.user_video_num ?: 0
            val remainderTaskNum = refreshBean?.ew_tx_task?.sy_dk_num ?: 0
            if (remainderTaskNum <= 0) {
                ToastHelper.showToast("今日打款机会已用完，请明日再来！")
                return
            }
            if (maxTaskNum <= 0) {
                mDatabind.includeMoneyWithdrawProgress.root.gone()
                ToastHelper.showToast("暂无现金打款任务！")
                return
            }
            if (currentTaskNum >= maxTaskNum) {
                val lotteryFragment = NineLotteryFragment.newInstance()
                lotteryFragment.setOnFinishListener {
                    fetchRedInfo()
                }
                lotteryFragment.show(parentFragmentManager)
            } else {
                ChatGroupMoneyWithdrawTipDialog.show(mActivity, maxTaskNum - currentTaskNum, remainderTaskNum)
            }
        }

        /**
         * 返回
         */
        fun back() {
            LogHelper.d(TAG, "click_back")
            activity?.finish()
        }
    }

    /**
     * 下拉刷新
     */
    private fun onPullRefresh() {
        if (isActivityGone()) {
            return
        }
        requestPage(2)
    }

    /**
     * Both ints are sent as strings; extra defaults to 1.
     */
    private fun requestPage(actionType: Int, extra: Int? = 1) {
        mViewModel.requestPage(actionType.toString(), groupType.toString(), extra)
    }

    /**
     * 把最后一个待领取的红包标记为已领完
     */
    private fun finishTookLastRed() {
        // Only groups 1 and 2; at most one red, the first pending one in list order, becomes
        // status 5.
        if (groupType != 1 && groupType != 2) return

        LogHelper.d(TAG, "finish_took_last_red start")
        val itemCount = adapter.items.size
        for (index in 0 until itemCount) {
            val bean = (adapter.items[index] as? MessageLeftRedEnvelopeBean) ?: continue
            if (bean.hb_status == 1) {
                LogHelper.d(TAG, "finish_took_last_red position=$index")
                setRedEnvelopeStatus(bean, 5)
                return
            }
        }
    }

    @Synchronized
    private fun hasRedEnvelopeOfType(types: IntArray): Boolean {
        var found = false
        val itemCount = adapter.items.size
        for (index in 0 until itemCount) {
            val bean = (adapter.items[index] as? MessageLeftRedEnvelopeBean) ?: continue
            for (type in types) {
                if (bean.hb_type == type) {
                    found = true
                }
            }
        }
        return found
    }

    /**
     * 消息转换成对应的实体对象，并添加到该集合中
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun appendMessage(messageBean: ChatGroupMessageBean?, data: MutableList<Any>): MutableList<Any>? {
        // Returns null instead of the list when the message is null.
        if (messageBean == null) {
            return null
        }

        // Every red, including reloaded ones, enters the list as pending (hb_status 1).
        if (messageBean.type == 1) { //消息类型1：红包
            messageBean.hb_status = 1
        }

        messageBean.group_type = groupType

        // The bean is round-tripped through JSON with Gson so its fields map onto the chosen view
        // class.
        val msgString = gson.toJson(messageBean)
        val targetClass = when (messageBean.type) {
            1 -> MessageLeftRedEnvelopeBean::class.java
            2 -> MessageLeftTextBean::class.java
            3 -> MessageRightTextBean::class.java
            4 -> MessageLeftADBean::class.java
            else -> Any::class.java
        }
        // runCatching drops a message whose conversion throws, leaving data as it was.
        runCatching {
            val itemBean = gson.fromJson(msgString, targetClass)
            data.add(itemBean)
        }
        return data
    }

    override fun layoutId(): Int {
        return R.layout.fragment_chat_group
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Parsing comes first because groupType decides whether polling may start immediately.
        parseGroupFlag(savedInstanceState)
        LogHelper.d(TAG, "groupType:$groupType  groupName:$groupName")
        if (groupType != 1) {
            shouldStartRandomMessage = true
        }
        mDatabind.refreshLayout.setEnabledRefresh(false)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupStatusBar()
        registerActivityResult()
        registerNetworkReceiver()
        bindListeners()
        setupRecyclerView()
        bindTouchListener()
    }

    private fun setupStatusBar() {
        StatusBarHelper.setTransparent(activity)
        ViewSizeHelper.setHeight(
            mDatabind.flStatusBar,
            StatusBarHelper.getStatusBarHeight(activity)
        )
    }

    /**
     * The activity-result API requires registration before the fragment is started; the callback
     * routes to onRedResultReturned.
     */
    private fun registerActivityResult() {
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onRedResultReturned(result)
        }
    }

    private fun onRedResultReturned(result: ActivityResult) {
        // Only RESULT_OK shows the dialog. BigDecimal normalises the amount; for example, "1E+1"
        // becomes "10".
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val money = data?.getStringExtra("chat_group_get_money") ?: "0.00"
            val convertMoney = BigDecimal(money).toPlainString()
            if (needShowRedArrived) {
                needShowRedArrived = false
                showRedArrivedDialog(convertMoney, true, true)
            } else {
                showRedArrivedDialog(convertMoney, backFromResultPage = true)
            }
        }
    }

    /**
     * Registered on the activity and removed in onDestroyView.
     */
    private fun registerNetworkReceiver() {
        networkChangeReceiver = NetworkChangeReceiver()
        networkChangeReceiver?.setOnNetworkChangeListener {
            onNetworkChanged()
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        mActivity.registerReceiver(networkChangeReceiver, intentFilter)
    }

    private fun onNetworkChanged() {
        // Network changes within 800 ms of each other are throttled. A change retries polling and,
        // in group 3, any pending next-red request.
        if (!ThrottleHelper.canRun("networkChange", 800)) {
            return
        }
        startOneRandomMessage(8)
        if (groupType == 3) {
            requestFeedMessageIfPending()
        }
    }

    private fun bindListeners() {
        mDatabind.refreshLayout.setOnRefreshListener {
            onPullRefresh()
        }
        mDatabind.includeInputBar.root.setOnClickListener {
            onBottomBarClick(it)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindTouchListener() {
        mDatabind.rvMessage.setOnTouchListener { view, motionEvent ->
            return@setOnTouchListener onListTouch(view, motionEvent)
        }
    }

    /**
     * Returning false leaves normal scrolling intact. Example: static_oper_time 3 restores auto
     * scroll 3000 ms after the finger lifts; 0 or null restores it right away.
     */
    private fun onListTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                LogHelper.d(TAG, "list_down_can_not_scroll")
                mDatabind.root.removeCallbacks(resumeScrollRunnable)
                autoScrollEnabled = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogHelper.d(TAG, "list_up_can_not_scroll")
                mDatabind.root.postDelayed(resumeScrollRunnable,
                    1000L * (pageBean?.static_oper_time ?: 0))
            }
        }
        return false
    }

    /**
     * Before the page data arrives, only a toast shows.
     */
    private fun onBottomBarClick(view: View) {
        mViewModel.pageData.value?.data ?: kotlin.run {
            ToastHelper.showToast("请耐心等待页面数据加载完成！")
            return
        }
        showInputDialog()
    }

    /**
     * Reuses the existing dialog unless send(1) marked it discarded. Typing updates the send
     * button state and inputContent, and the dialog's send calls Controller.send(2).
     */
    private fun showInputDialog() {
        inputDialog?.requestFocus()
        if (inputDialog != null && !inputDialogDismissed) {
            if (inputDialog?.isDismiss() == true) {
                inputDialog?.show()
            }
        } else {
            inputDialogDismissed = false
            inputDialog = ChatGroupInputDialog.show(
                activity,
                {
                    mDatabind.includeInputBar.tvSend.isActivated = !TextUtils.isEmpty(it)
                    mViewModel.inputContent.value = it.trim()
                }
            ) {
                mDatabind.controller?.send(2)
                LogHelper.d(TAG, "send_content:$it")
            }
        }
    }

    /**
     * Type 2 reds skip the result page and show the arrived dialog directly, resuming the flow
     * only in group 3; other types open the result page.
     */
    private fun showRedResult(bean: ChatGroupResultBean?) {
        if (bean == null) return
        if (currentRedEnvelope?.hb_type == 2) {
            val money = bean.hongbao_money ?: "0.00"
            val convertMoney = BigDecimal(money).toPlainString()
            showRedArrivedDialog(convertMoney, groupType == 3)
            return
        }
        if (groupType == 3) {
            needShowRedArrived = true
        }
        openRedResultPage(bean)
    }

    /**
     * The money area's window position is measured once and stored for the dialog.
     */
    private fun showRedArrivedDialog(money: String, needSendNewMsg: Boolean? = false, backFromResultPage: Boolean? = false) {
        if (moneyRegionTop <= 0) {
            val location = IntArray(2)
            mDatabind.includeMoney.root.getLocationInWindow(location)
            moneyRegionTop = location[1]
            SpHelper.putInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", moneyRegionTop)
            LogHelper.d(TAG, "money_region_x:${DensityHelper.px2dp(location[0])},y:${DensityHelper.px2dp(location[1])}")
        }
        // The first callback refreshes info, counts result-page returns and resumes the flow
        // (polling for group 1, next red for group 3); the second opens withdraw.
        ChatGroupRedArrivedDialog.show(
            mActivity,
            refreshBean?.user_money ?: "0.00",
            money,
            moneyRegionTop, {
                fetchRedInfo()
                if (backFromResultPage == true) {
                    checkBackFromResult()
                }
                if (needSendNewMsg == true) {
                    when (groupType) {
                        1 -> {
                            shouldStartRandomMessage = true
                            startOneRandomMessage(7)
                        }
                        3 -> {
                            pendingFeedLoad = true
                            requestFeedMessageIfPending()
                        }
                    }
                }
            }) {
            mDatabind.controller?.withdraw()
        }
    }

    /**
     * A stored counter, reset whenever the threshold changes. Example: with a threshold of 3,
     * returns 1 and 2 are stored, and the third shows ad 10015 and resets the counter to 0.
     */
    private fun checkBackFromResult() {
        val currentRewardRunViewNum = pageBean?.cpad_switch_reward_run_view ?: 0
        if (currentRewardRunViewNum > 0) {
            var backFromResultCount = SpHelper.getInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
            if (lastRewardRunViewNum != currentRewardRunViewNum) {
                lastRewardRunViewNum = currentRewardRunViewNum
                backFromResultCount = 0
            }
            backFromResultCount++
            LogHelper.d(TAG, "back_from_count=$backFromResultCount  curBackFromResultNum=$currentRewardRunViewNum")
            if (backFromResultCount >= currentRewardRunViewNum) {
                AdHelper.showAd(mActivity, 10015)
                SpHelper.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
            } else {
                SpHelper.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", backFromResultCount)
            }
        }
    }

    /**
     * A repeat tap on the current red is refused for statuses 2 to 5. A newer-red check in
     * progress, or any take in progress, also refuses.
     */
    private fun canOpenRedEnvelope(bean: MessageLeftRedEnvelopeBean?): Boolean {
        if (bean?.hongbao_id == currentRedEnvelope?.hongbao_id) {
            val tip = when (currentRedEnvelope?.hb_status) {
                2 -> "该红包已领取！"
                3 -> "该红包已过期！"
                4 -> "该红包已失效！"
                5 -> "该红包已领完！"
                else -> ""
            }
            if (!TextUtils.isEmpty(tip)) {
                ToastHelper.showToast(tip)
                return false
            }
        }
        // This test reads the current red's type, not the tapped bean's type.
        if (currentRedEnvelope?.hb_type == 3 || currentRedEnvelope?.hb_type == 4) {
            if (mViewModel.isCheckingNewerRed) {
                ToastHelper.showToast("该红包检测中，请勿重复操作！")
                return false
            }
        }
        if (mViewModel.isTakingRed || mViewModel.isTakingNewerRed) {
            ToastHelper.showToast("该红包领取中，请勿重复领取！")
            return false
        }
        return true
    }

    private fun setRedEnvelopeStatus(data: MessageLeftRedEnvelopeBean?, status: Int) {

        // Looks the bean up with indexOf and redraws only that row; a null bean or one missing
        // from the list changes nothing.
        val index = adapter.items.indexOf<Any?>(data)
        if (index != -1 && (adapter.items[index] is MessageLeftRedEnvelopeBean)) {
            (adapter.items[index] as MessageLeftRedEnvelopeBean).hb_status = status
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * The result is passed to ChatGroupResultFragment as JSON and launched through resultLauncher,
     * so its return reaches onRedResultReturned.
     */
    private fun openRedResultPage(bean: ChatGroupResultBean) {
        bean.group_type = groupType
        val bundle = bundleOf("chat_group_take_red_result" to gson.toJson(bean))
        val fragment = ChatGroupResultFragment()
        fragment.arguments = bundle
        BaseReplaceFragmentActivity.start(
            fragment,
            mActivity,
            resultLauncher
        )
    }

    private fun parseGroupFlag(savedInstanceState: Bundle?) {
        // Once saved state exists, the arguments are not read; onSaveInstanceState stores the type
        // and name there.
        groupType = savedInstanceState?.getInt("chat_group_type", -1)
            ?: arguments?.getInt("chat_group_type", -1)

        groupName = savedInstanceState?.getString("chat_group_name", "")
            ?: arguments?.getString("chat_group_name", "")

        // With saved state, the value is a String and never equals false; without saved state,
        // missing arguments give null. Only existing arguments without a true
        // chat_group_is_legal_jump flag throw.
        val isLegal: Any? = savedInstanceState?.getString("chat_group_is_legal_jump", "")
            ?: arguments?.getBoolean("chat_group_is_legal_jump", false)
        if (isLegal == false) {
            throw IllegalAccessError("Please use 'ChatGroupJumpHelper' to jump!")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The legal-jump flag is not saved, so parseGroupFlag does not check it again on restore.
        outState.putInt("chat_group_type", groupType ?: -1)
        outState.putString("chat_group_name", groupName)
    }

    private fun checkNewerRedExpire(from: Int) {
        LogHelper.d(TAG, "check_newer_red_expire:call_position=$from")
        // from is only logged; the loading dialog stays until the view model's result arrives.
        LoadingDialogHelper.show(mActivity, "检测中")
        mViewModel.checkNewerRedExpire()
    }

    /**
     * 领取当前红包
     */
    private fun fetchOneRandomMessage(from: Int) {
        LogHelper.d(TAG, "get_one_random_msg222:$from  ${currentRedEnvelope?.hongbao_id}")
        // Takes currentRedEnvelope with its id, or "" when absent, plus the group type; from is
        // only logged.
        LoadingDialogHelper.show(mActivity, "正在领取中")
        mViewModel.takeRed(currentRedEnvelope?.hongbao_id ?: "", groupType.toString())
    }

    /**
     * 红包任务完成的监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatGroupFinishEvent(event: ChatGroupFinishEvent?) {
        // The event must belong to this instance, pass the throttle and canOpenRedEnvelope, have
        // type 24002 and find a current red; taskCode then chooses between the newer-red check and
        // a take.
        if (isActivityGone()) {
            return
        }

        event ?: return
        if (event.pageHashCode != this.hashCode()) {//对比标识
            return
        }

        if (!ThrottleHelper.canRun("ChatGroupFinishEvent", 800)) {
            return
        }
        LogHelper.d(TAG, "finish_video_event:${gson.toJson(event)}")
        if (!canOpenRedEnvelope(currentRedEnvelope)) {
            return
        }

        if (event.type != 24002) {
            return
        }
        if (currentRedEnvelope == null) {
            return
        }

        when (event.taskCode) {
            10001 -> {
                if (TextUtils.equals(event.taskName, "take_newer_red")) {
                    checkNewerRedExpire(2)
                } else {
                    fetchOneRandomMessage(3)
                }
            }
            10002, 10003, 10004 -> {
                fetchOneRandomMessage(4)
            }
        }
    }


    override fun onDestroyView() {
        // Cancels both jobs and removes the bus and receiver registrations made in initView,
        // before the base teardown.
        LoadingDialogHelper.dismiss()
        spellSpeedCountDownJob?.let {
            if (!it.isCancelled)
                it.cancel()
        }
        delayRandomMessageJob?.let {
            if (!it.isCancelled)
                it.cancel()
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        mActivity.unregisterReceiver(networkChangeReceiver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume, page data is still null, so this call returns and polling starts
        // after updatePageUi.
        startOneRandomMessage(2)
        if (isFirstResume) {
            isFirstResume = false
            requestPage(1)
        }
        if (pendingResultRefresh) {//红包领取完成，回到页面后再展示结果
            pendingResultRefresh = false
            showRedResult(mViewModel.takeRedResult.value)
        }

        StatusBarHelper.setLightMode(activity)
    }

    /**
     * A reload rebuilds the list using action type 1.
     */
    override fun onReload() {
        requestPage(1)
    }
}
