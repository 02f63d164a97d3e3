package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.garrilix.backend.Backend
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.wechat.WechatAuth
import kotlinx.coroutines.launch

interface WechatLoginCallback {
    fun onWechatLoginFailed(message: String?)
    fun onWechatLoginSuccess(data: WechatBean?)
}

/** Asks WeChat for an auth code (answered as a BindWXEvent) and signs in with it at the backend. */
class WechatLoginHelper(private val activity: FragmentActivity, private val callback: WechatLoginCallback) {
    fun login(position: String) = WechatAuth.sendAuth(position)

    fun loginWithCode(code: String?) {
        activity.lifecycleScope.launch {
            runCatching { Backend.call { loginWithCode(code) } }
                .onSuccess { callback.onWechatLoginSuccess(it) }
                .onFailure { callback.onWechatLoginFailed(it.message) }
        }
    }
}
