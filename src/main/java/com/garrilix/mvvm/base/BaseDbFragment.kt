/*
 * Gives fragments a data-binding view and a view model in a fixed order. onCreateView inflates DB
 * and ties it to the view lifecycle, then onViewCreated creates VM and calls initView,
 * createObserver and initData. This means mViewModel cannot be used before onViewCreated.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import me.hgj.jetpackmvvm.ext.getVmClazz
import java.lang.reflect.ParameterizedType

/**
 * Creates the view model VM and inflates the binding DB; its layout is the one its class names
 * (FragmentFeedHomeBinding -> fragment_feed_home) unless layoutId() says otherwise.
 */
abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mActivity: FragmentActivity
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    open fun layoutId(): Int {
        // The concrete class must extend this one directly with concrete type arguments, as in
        // class X : BaseDbFragment<SomeVm, SomeBinding>(); otherwise one of the casts throws.
        val binding = ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>).simpleName
        // As a trace, ItemChatBinding becomes ItemChat, then Item_Chat, then item_chat;
        // getIdentifier returns 0 when no layout has that name.
        val name = binding.removeSuffix("Binding").replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase()
        return resources.getIdentifier(name, "layout", requireContext().packageName)
    }

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mActivity = requireActivity()
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // LiveData bound in the layout is observed with the view's lifecycle, so updates stop when
        // the view is destroyed.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    fun startFragment(fragment: Fragment) = BaseReplaceFragmentActivity.start(fragment, mActivity, null)

    fun isDestroyed() = !isAdded || view == null
}
