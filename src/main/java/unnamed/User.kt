package unnamed

/** The app config that the backend hands out at start. */
class AppConfig(
    var isIs_show_wechat_sign_in: Boolean = false,
    val user_agreement: String = "",
    val sdk_list: String = ""
)

class UserData(val isOld: Boolean)

object UserManager {
    var userData: UserData? = null
    var config = AppConfig()
}

/** The signed-in user's nick name and avatar, kept in SpHelper. */
class UserInfoHelper private constructor() {
    val nickName: String get() = SpHelper.getString("KEY_NICK_NAME")
    val avatar: String get() = SpHelper.getString("KEY_AVATAR")

    fun saveNickName(name: String?) = SpHelper.putString("KEY_NICK_NAME", name)

    fun saveAvatarUrl(url: String?) = SpHelper.putString("KEY_AVATAR", url)

    companion object {
        private val instance = UserInfoHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
