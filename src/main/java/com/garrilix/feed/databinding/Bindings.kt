/*
 * Hand-written bindings for the feed screens. Each looks up its views once in the constructor, and
 * its setters wire LiveData observers and click handlers to a view model or a click proxy from the
 * fragment. Observers use the binding's lifecycleOwner, so the fragment must set it before calling
 * any setter that observes. Page state from a Resource goes through a shared LayoutStateBinding,
 * whose retry calls back into the listener or fragment that the binding holds.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.network.RefreshListener
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.common.widget.RefreshLayout
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.feed.ui.fragment.ToolAboutUsFragment
import com.garrilix.feed.ui.fragment.UserSettingFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.garrilix.feed.viewmodel.UserSettingViewModel
import com.hjq.bar.TitleBar

/**
 * The non-null assertion throws if no lifecycleOwner was set; LiveData removes these observers
 * when that owner is destroyed.
 */
private fun <T> ViewDataBinding.observe(data: LiveData<T>, bind: (T) -> Unit) = data.observe(lifecycleOwner!!) { bind(it) }

/**
 * GONE rather than INVISIBLE, so a hidden view takes no space.
 */
private fun View.show(shown: Boolean) {
    visibility = if (shown) View.VISIBLE else View.GONE
}

class IncludeTitleBinding(root: View) : ViewDataBinding(root) {
    /**
     * The included title root is itself the TitleBar, so the cast fails if the layout's title_bar
     * is another view type.
     */
    val titleBar = root as TitleBar
}

/** layout_state: loading, or the error with a retry, over the page. */
class LayoutStateBinding(root: View) : ViewDataBinding(root) {
    /**
     * LOADING shows the layer with the spinner; ERROR shows it with the message and retry; SUCCESS
     * or a null resource hides the whole layer. The retry listener is replaced on each call, so it
     * always uses the latest callback.
     */
    fun setResource(resource: Resource<*>?, retry: () -> Unit) {
        val status = resource?.status
        root.show(status == Status.LOADING || status == Status.ERROR)
        root.findViewById<View>(R.id.state_loading).show(status == Status.LOADING)
        // Set for every status, so a LOADING after an error replaces the old message with the new
        // resource's null message.
        root.findViewById<TextView>(R.id.state_error).text = resource?.message
        root.findViewById<View>(R.id.state_retry).apply {
            show(status == Status.ERROR)
            setOnClickListener { retry() }
        }
    }
}

class FragmentFeedHomeBinding(root: View) : ViewDataBinding(root) {
    val flBannerAd: FrameLayout = root.findViewById(R.id.fl_banner_ad)
    val rvRedPaper: RecyclerView = root.findViewById(R.id.rv_red_paper)
    val flTranslucent: View = root.findViewById(R.id.fl_translucent)
    val layoutContent: View = root.findViewById(R.id.layout_content)
    val gpMain: View = root.findViewById(R.id.gp_main)
    val ivHead: ImageView = root.findViewById(R.id.iv_head)
    private val tvKefu: View = root.findViewById(R.id.tv_kefu)
    private val state = LayoutStateBinding(root.findViewById(R.id.layout_state))
    /**
     * Held rather than captured, so setResource can be called before setListener; a retry tapped
     * before that does nothing.
     */
    private var listener: RefreshListener? = null

    /**
     * Observers are added on each call, so calling setVm twice updates each view twice per change.
     */
    fun setVm(vm: FeedHomeViewModel) {
        observe(vm.userName) { root.findViewById<TextView>(R.id.tv_name).text = it }
        // A money value of 3.5 shows as 3.5元.
        observe(vm.userMoney) { root.findViewById<TextView>(R.id.tv_money).text = "${it}元" }
        // A null showKefu hides the customer service entry, the same as false.
        observe(vm.showKefu) { tvKefu.show(it == true) }
    }

    fun setClick(click: FeedHomeFragment.ClickProxy) {
        root.findViewById<View>(R.id.tv_setting).setOnClickListener { click.openUserSetting() }
        tvKefu.setOnClickListener { click.openCustomerService() }
        root.findViewById<View>(R.id.tv_withdraw).setOnClickListener { click.openWithdraw() }
    }

    fun setListener(listener: RefreshListener) {
        this.listener = listener
    }

    fun setResource(resource: Resource<*>?) = state.setResource(resource) { listener?.onRefreshData() }
}

class FragmentUserSettingBinding(root: View) : ViewDataBinding(root) {
    val ivBackgroundVoice: View = root.findViewById(R.id.iv_background_voice)
    val rvSetting: RecyclerView = root.findViewById(R.id.rv_setting)
    /**
     * The title include is wrapped as its own binding, so fragments reach the bar through
     * includeTitle.titleBar.
     */
    val includeTitle = IncludeTitleBinding(root.findViewById(R.id.title_bar))

    /** The layout reads nothing from the view model. */
    fun setViewModel(viewModel: UserSettingViewModel) {}

    fun setClick(click: UserSettingFragment.ProxyClick) {
        ivBackgroundVoice.setOnClickListener { click.toggleBackgroundVoice() }
        root.findViewById<View>(R.id.tv_privacy).setOnClickListener { click.toBackUserAgreement() }
        root.findViewById<View>(R.id.tv_log_out).setOnClickListener { click.logOut() }
    }
}

class ToolAboutUsFragmentBinding(root: View) : ViewDataBinding(root) {
    val includeTitle = IncludeTitleBinding(root.findViewById(R.id.title_bar))

    fun setViewModel(viewModel: ToolAboutUsViewModel) {
        observe(viewModel.versionName) { root.findViewById<TextView>(R.id.tv_version).text = it }
        observe(viewModel.appName) { root.findViewById<TextView>(R.id.tv_app_name).text = it }
    }

    fun setClick(click: ToolAboutUsFragment.ProxyClick) {
        root.findViewById<View>(R.id.tv_sdk_list).setOnClickListener { click.openThirdPartySdkList() }
        root.findViewById<View>(R.id.tv_agreement).setOnClickListener { click.openUserAgreement() }
        root.findViewById<View>(R.id.tv_privacy).setOnClickListener { click.toBackUserAgreement() }
    }
}

/**
 * Only its root is used, as the click target for withdraw.
 */
class IncludeMoneyBinding(root: View) : ViewDataBinding(root)

class IncludeMoneyWithdrawProgressBinding(root: View) : ViewDataBinding(root) {
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val tvProgress: TextView = root.findViewById(R.id.tv_progress)
}

class IncludeInputBarBinding(root: View) : ViewDataBinding(root) {
    val tvSend: TextView = root.findViewById(R.id.tv_send)
}

class FragmentChatGroupBinding(root: View) : ViewDataBinding(root) {
    val refreshLayout: RefreshLayout = root.findViewById(R.id.refresh_layout)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val rvMessage: RecyclerView = root.findViewById(R.id.rv_message)
    val flStatusBar: View = root.findViewById(R.id.fl_status_bar)
    val includeMoney = IncludeMoneyBinding(root.findViewById(R.id.include_money))
    val includeMoneyWithdrawProgress = IncludeMoneyWithdrawProgressBinding(root.findViewById(R.id.include_money_withdraw_progress))
    val includeInputBar = IncludeInputBarBinding(root.findViewById(R.id.include_input_bar))
    private val state = LayoutStateBinding(root.findViewById(R.id.layout_state))
    /**
     * The fragment and the controller are stored so later callbacks can reach them; the controller
     * is exposed read-only through the getter below.
     */
    private var fragment: ChatGroupFragment? = null
    private var mController: ChatGroupFragment.Controller? = null
    val controller get() = mController

    fun setFragment(fragment: ChatGroupFragment) {
        this.fragment = fragment
    }

    /**
     * All clicks are wired here, so the page's buttons do nothing until setController runs; the
     * send button always passes 1.
     */
    fun setController(controller: ChatGroupFragment.Controller) {
        mController = controller
        root.findViewById<View>(R.id.tv_back).setOnClickListener { controller.back() }
        includeMoney.root.setOnClickListener { controller.withdraw() }
        includeMoneyWithdrawProgress.root.setOnClickListener { controller.clickMoneyTask() }
        includeInputBar.tvSend.setOnClickListener { controller.send(1) }
    }

    fun setViewModel(viewModel: ChatGroupViewModel) {
        // For example, 2.00 shows as 余额 2.00元.
        observe(viewModel.userMoney) { root.findViewById<TextView>(R.id.tv_money).text = "余额 ${it}元" }
        observe(viewModel.inputContent) { root.findViewById<TextView>(R.id.tv_input).text = it }
    }

    /**
     * Retry on the page's state layer calls the fragment's onReload, so setFragment must run first
     * or retry does nothing.
     */
    fun setPageResource(resource: Resource<*>?) = state.setResource(resource) { fragment?.onReload() }
}
