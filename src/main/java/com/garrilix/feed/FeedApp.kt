/*
 * Holds the Application start-up and the launcher activity.
 */
package com.garrilix.feed

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.garrilix.backend.Backend
import com.garrilix.common.app.AppContext
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import unnamed.SpHelper
import unnamed.UserManager

/** The app's start: fills AppContext and loads the user and the app config from the backend. */
class FeedApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because ToastHelper reads AppContext.context.
        AppContext.context = this
        AppContext.setLoggingIn(false)
        // install comes first because the next lines read the user and the config from Backend.
        Backend.install(this)
        UserManager.userData = Backend.userData()
        UserManager.config = Backend.appConfig()
        SpHelper.putString("用户协议", UserManager.config.user_agreement)
        SpHelper.putString("第三方SDK列表", UserManager.config.sdk_list)
    }
}

/** The launcher: the home page. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Only a fresh start adds the home fragment; after recreation the fragment manager
            // restores the existing one, and adding it again would stack a second copy.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FeedHomeFragment()).commit()
        }
    }
}
