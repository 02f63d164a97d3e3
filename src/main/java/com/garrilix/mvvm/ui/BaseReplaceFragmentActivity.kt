/*
 * Hands a fragment instance to a new activity through a static map. start() stores the fragment
 * under its identity hash and puts that int in the Intent. onCreate takes the fragment out once
 * and places it in android.R.id.content.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** A page that shows the fragment instance handed to start(). */
class BaseReplaceFragmentActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On re-creation the fragment manager restores the fragment itself, so the map is not read
        // again.
        if (savedInstanceState != null) return
        // A missing or already used key gives null, and the activity closes.
        val fragment = pending.remove(intent.getIntExtra(KEY, 0)) ?: return finish()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    companion object {
        private const val KEY = "fragment_key"
        private val pending = HashMap<Int, Fragment>()

        fun start(fragment: Fragment, activity: Activity, launcher: ActivityResultLauncher<Intent>?) {
            val key = System.identityHashCode(fragment)
            pending[key] = fragment
            val intent = Intent(activity, BaseReplaceFragmentActivity::class.java).putExtra(KEY, key)
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}
