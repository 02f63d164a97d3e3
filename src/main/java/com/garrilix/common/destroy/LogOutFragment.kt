/*
 * A fragment with a title bar whose back arrow finishes the host activity, and a button that sends
 * the cancellation request in the fragment's lifecycleScope.
 */
package com.garrilix.common.destroy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrilix.backend.Backend
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.feed.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.UserInfoHelper
import unnamed.UserManager

/** Account cancellation: the backend drops the signed-in user, the app forgets it and the page closes. */
class LogOutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_log_out, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TitleBar>(R.id.title_bar).apply {
            setTitle("注销账号")
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    activity?.finish()
                }
            })
        }
        view.findViewById<View>(R.id.btn_log_out).setOnClickListener {
            lifecycleScope.launch {
                // runCatching turns any error thrown by the backend call into the failure branch,
                // whose message is toasted; nothing local is cleared then.
                runCatching { Backend.call { logOut() } }.onSuccess {
                    // The in-memory user, the saved nickname and the saved avatar are all cleared
                    // before UpdateUserInfoEvent goes out, so listeners that reload find no user.
                    UserManager.userData = null
                    UserInfoHelper.getInstance().apply {
                        saveNickName(null)
                        saveAvatarUrl(null)
                    }
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    ToastHelper.showToast("账号已注销")
                    // activity may be null by the time the request returns, hence the safe call.
                    activity?.finish()
                }.onFailure { ToastHelper.showToast(it.message) }
            }
        }
    }
}
