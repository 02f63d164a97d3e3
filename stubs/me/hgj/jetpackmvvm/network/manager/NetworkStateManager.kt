// Stand-in for JetpackMvvm's network state manager (not served): a LiveData that the system's connectivity
// broadcasts feed, registered on first use.
package me.hgj.jetpackmvvm.network.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

data class NetState(val isSuccess: Boolean = true)

class NetStateLiveData : MutableLiveData<NetState>() {
    private var receiver: BroadcastReceiver? = null

    fun observeInFragment(fragment: Fragment, observer: (NetState) -> Unit) {
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    value = NetState(cm.activeNetworkInfo?.isConnected == true)
                }
            }
            fragment.requireContext().applicationContext
                .registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        observe(fragment.viewLifecycleOwner) { observer(it) }
    }
}

class NetworkStateManager private constructor() {
    val mNetworkStateCallback = NetStateLiveData()

    companion object {
        val instance: NetworkStateManager by lazy { NetworkStateManager() }
    }
}
