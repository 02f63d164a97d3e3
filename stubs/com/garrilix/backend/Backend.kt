// Stand-in for the app's backend API (no server here): one in-process service whose state (user, balance, tasks,
// chat messages, reds, withdrawals, config, latest version) lives in memory from the app's start. Each answer is
// computed from the request and that state; a call takes a short network time and fails while the device is offline.
package com.garrilix.backend

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.common.withdraw.tixian.WithdrawInfoBean
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.bean.chat_group.EwTxTask
import com.garrilix.common.bean.chat_group.HbTxTask
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.wechat.WechatAuth
import kotlinx.coroutines.delay
import unnamed.AppConfig
import unnamed.UserData
import java.io.IOException
import java.util.Locale

object Backend {
    const val HOST = "https://feed.garrilix.com"
    const val RED_TASK_NUM = 3
    const val VIDEO_NUM = 3
    const val DAILY_WITHDRAWS = 3
    const val MIN_WITHDRAW = 0.3
    const val BIG_WITHDRAW = 50.0
    val PRIZES = listOf(0.1, 0.2, 0.5, 1.0, 0.3, 0.6, 0.8, 0.05)
    private val TASKS = listOf(1 to "新人红包群", 2 to "福利红包群", 3 to "拼手速红包群", 4 to "九宫格抽奖", 5 to "广告红包")
    private val NAMES = listOf("小美", "阿强", "红包达人", "好运来", "晴天", "大橙子")
    private val TEXTS = listOf("大家好呀", "今天手气不错", "又抢到一个", "红包来啦，快抢", "谢谢老板", "来晚了没抢到")
    private val REPLIES = listOf("欢迎新朋友", "说得对", "一起抢红包吧", "哈哈哈", "收到")
    private val ADS = listOf("限时福利：新人专享红包", "下载领现金", "每日签到领好礼")
    private val AMOUNTS = listOf(0.18, 0.08, 0.25, 0.12, 0.3)

    class Red(val id: String, val type: Int, val adStatus: Int, val expireAt: Long, var taken: Boolean = false)

    class State {
        var name = "游客"
        var avatar = ""
        var money = 0.0
        var lqNum = 0
        var videoNum = 0
        var dkNum = 3
        var withdrawsToday = 0
        var phoneVerified = false
        val bound = mutableSetOf<Int>()
        val reds = HashMap<String, Red>()
        var newerRed: Red? = null
        var nextReds = 5
        var adPlanReds = 3
        var latestVersion = 1
        var counter = 0
        var randoms = 0
        var videoTask = VIDEO_NUM
    }

    private lateinit var context: Context
    var state = State()
        private set
    private val s get() = state

    /** Called at the app's start: the state lives as long as the process. */
    fun install(context: Context) {
        this.context = context
        state = State()
    }

    suspend fun <T> call(block: Backend.() -> T): T {
        delay(300)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo?.isConnected != true) throw IOException("网络连接失败，请稍后重试")
        return block()
    }

    private fun money(v: Double) = String.format(Locale.US, "%.2f", v)
    private fun credit(v: Double) = Math.round((s.money + v) * 100) / 100.0
    private fun next() = s.counter++
    private fun now() = SystemClock.elapsedRealtime()

    fun appConfig() = AppConfig(true, "$HOST/agreement.html", "$HOST/sdk.html")

    fun userData() = UserData(isOld = false)

    fun mainData() = DDHLMainModel.Result(
        s.name, s.money, "$HOST/kefu", s.avatar, 1, DDHLMainModel.Result.HbTxTask(s.lqNum, RED_TASK_NUM),
        TASKS.map { DDHLMainModel.Result.MyList(it.first, it.second) }
    )

    fun loginWithCode(code: String?): WechatBean {
        check(WechatAuth.redeem(code)) { "微信授权已失效" }
        s.name = "微信用户" + code!!.takeLast(4)
        s.avatar = "$HOST/avatar/${code.takeLast(4)}.png"
        return WechatBean(s.name, s.avatar)
    }

    fun settingList() = UserSettingModel.Result(listOf(
        UserSettingModel.Result.About(1, "检查更新"),
        UserSettingModel.Result.About(2, "用户协议", "$HOST/agreement.html"),
        UserSettingModel.Result.About(4, "隐私政策", "$HOST/privacy.html"),
        UserSettingModel.Result.About(3, "关于我们"),
        UserSettingModel.Result.About(8, "撤回隐私授权"),
        UserSettingModel.Result.About(9, "注销账号")
    ))

    fun checkUpdate(versionCode: String): UpdateInfoBean? =
        if (versionCode.toInt() == s.latestVersion) null
        else UpdateInfoBean(s.latestVersion, "修复已知问题，提升稳定性", "$HOST/feed-${s.latestVersion}.apk")

    fun logOut() {
        state = State()
    }

    private fun text(pool: List<String>, type: Int = 2) = next().let { ChatGroupMessageBean(type, NAMES[it % NAMES.size], "", pool[it % pool.size]) }

    private fun red(group: Int, type: Int, adStatus: Int = 0): ChatGroupMessageBean {
        val expire = if (group == 3) 10 else if (type >= 3) 60 else 300
        val red = Red("hb${s.reds.size + 1}", type, adStatus, now() + expire * 1000L)
        s.reds[red.id] = red
        if (type >= 3) s.newerRed = red
        return ChatGroupMessageBean(1, NAMES[next() % NAMES.size], "", "恭喜发财，大吉大利", red.id, type, 1, adStatus, expire)
    }

    fun page(actionType: String, group: Int): ChatGroupPageBean {
        val first = actionType == "1"
        val list = mutableListOf(text(TEXTS), text(TEXTS))
        if (!first) list += text(TEXTS)
        else when (group) {
            1 -> list += listOf(red(1, if (s.newerRed == null) 3 else 4), red(1, 1))
            2 -> list += listOf(red(2, 1), red(2, 2, 1))
            else -> if (s.nextReds > 0) list += red(3, 1).also { s.nextReds-- }
        }
        return ChatGroupPageBean(
            list, group == 3 && s.nextReds <= 0, actionType.toInt(), 1, 99 + 128 * group, money(s.money), s.dkNum,
            s.videoNum, s.videoTask, if (s.withdrawsToday >= DAILY_WITHDRAWS) 1 else 0, HbTxTask(RED_TASK_NUM, s.lqNum),
            5, 3, 3, 1, 2
        )
    }

    /** State "2" asks for no reds: one is being taken, or the group hands reds out one by one. */
    fun randomMessage(group: Int, redState: String): ChatGroupPageBean {
        val n = s.randoms++
        val msg = if (redState == "0" && n % 4 == 3) red(group, 1 + n / 4 % 2, n / 4 % 2) else text(TEXTS)
        return ChatGroupPageBean(listOf(msg))
    }

    fun replyMessage() = ChatGroupPageBean(listOf(text(REPLIES)))

    fun feedMessage() = ChatGroupPageBean(listOf(text(ADS, 4).apply { name = "广告" }))

    private fun take(red: Red): ChatGroupResultBean {
        val amount = AMOUNTS[next() % AMOUNTS.size]
        s.money = credit(amount)
        s.lqNum++
        if (red.adStatus == 1) s.videoNum++
        red.taken = true
        return ChatGroupResultBean(money(amount), money(s.money))
    }

    fun takeRed(id: String): ChatGroupResultBean {
        val red = s.reds[id] ?: error("红包不存在")
        check(!red.taken) { "该红包已领取" }
        return if (now() > red.expireAt) ChatGroupResultBean(is_expire = true) else take(red)
    }

    fun checkNewerRed(): ChatGroupResultBean {
        val red = s.newerRed ?: error("没有新人红包")
        return ChatGroupResultBean(is_expire = red.taken || now() > red.expireAt)
    }

    fun takeNewerRed(): ChatGroupResultBean {
        val red = s.newerRed ?: error("没有新人红包")
        check(!red.taken && now() <= red.expireAt) { "新人红包已失效" }
        return take(red)
    }

    fun nextRed(): ChatGroupPageBean {
        if (s.nextReds <= 0) return ChatGroupPageBean(finish = true)
        s.nextReds--
        return ChatGroupPageBean(listOf(red(3, 1)))
    }

    fun pageInfo() = ChatGroupPageRefreshBean(
        money(s.money),
        EwTxTask(s.dkNum, s.videoNum, s.videoTask, if (s.withdrawsToday >= DAILY_WITHDRAWS) 1 else 0),
        HbTxTask(RED_TASK_NUM, s.lqNum)
    )

    /** Draws one of PRIZES once the video task is done, and credits it. */
    fun lotteryDraw(): Int {
        check(s.dkNum > 0) { "今日打款机会已用完，请明日再来！" }
        check(s.videoNum >= s.videoTask) { "再看${s.videoTask - s.videoNum}个视频即可抽奖" }
        val index = next() % PRIZES.size
        s.money = credit(PRIZES[index])
        s.videoNum = 0
        s.dkNum--
        return index
    }

    fun adPlanRed(): String {
        check(s.adPlanReds > 0) { "今日广告红包已领完" }
        s.adPlanReds--
        val amount = AMOUNTS[next() % AMOUNTS.size]
        s.money = credit(amount)
        return money(amount)
    }

    /** code 0 can withdraw, 1 balance too low, 2 none left today, 3 pay account not bound. */
    fun withdrawCheck(payType: Int) = WithdrawInfoBean().apply {
        this.payType = payType
        amount = s.money.toFloat()
        code = when {
            s.money < MIN_WITHDRAW -> 1
            s.withdrawsToday >= DAILY_WITHDRAWS -> 2
            payType !in s.bound -> 3
            else -> 0
        }
        isBig = s.money >= BIG_WITHDRAW
        bigVerifyContent = "本次提现<font color='#FA5151'>${money(s.money)}元</font>，金额较大，需验证后到账"
        needPhoneCheck = !s.phoneVerified
        needAd = s.withdrawsToday > 0
    }

    fun bindPay(payType: Int) {
        s.bound += payType
    }

    fun withdraw(payType: Int, phoneChecked: Boolean): WithdrawInfoBean {
        val info = withdrawCheck(payType)
        check(info.code == 0) { "暂时无法提现" }
        s.money = 0.0
        s.withdrawsToday++
        s.lqNum = 0
        if (phoneChecked) s.phoneVerified = true
        info.detail = "再领取${RED_TASK_NUM}个红包即可再次提现"
        info.footer = "今日还可提现${DAILY_WITHDRAWS - s.withdrawsToday}次"
        return info
    }
}
