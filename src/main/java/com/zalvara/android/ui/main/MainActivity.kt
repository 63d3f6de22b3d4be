package com.zalvara.android.ui.main

import android.os.Bundle
import com.bengalishaadi.android.R
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.ui.matches.revamp.BaseActivity
import com.zalvara.android.ui.matches.revamp.ProfileListContainerFragment
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/**
 * The launcher: the inbox tabs (ProfileListContainerFragment) as a top-level fragment, where the
 * inbox fragments look for it when they redirect to another tab.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a recreation the fragment manager restores the container itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ProfileListContainerFragment())
                .commit()
        }
    }

    override fun getScreenID(): SCREEN = SCREEN.MAIN

    // The main screen is opened without a profile type.
    override fun getProfileType(): ProfileTypeConstants? = null
}
