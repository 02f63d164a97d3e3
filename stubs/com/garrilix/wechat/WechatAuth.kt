// Stand-in for WeChat sign-in (not rebuilt here): a login request is answered with a one-time auth code, posted on
// EventBus as a BindWXEvent the way the WeChat entry activity would. The backend stand-in redeems the code.
package com.garrilix.wechat

import android.os.Handler
import android.os.Looper
import com.garrilix.common.bean.walk.BindWXEvent
import org.greenrobot.eventbus.EventBus
import java.util.UUID

object WechatAuth {
    private val issued = mutableSetOf<String>()

    fun sendAuth(position: String) {
        val code = "wx_" + UUID.randomUUID().toString().take(8)
        issued += code
        Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(BindWXEvent(code, position)) }
    }

    fun redeem(code: String?): Boolean = issued.remove(code)
}
