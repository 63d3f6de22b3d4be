package com.zalvara.android.ui.profile.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bengalishaadi.android.R
import com.zalvara.android.ui.matches.revamp.BaseActivity

/**
 * The screen a profile opens in: shows the profile named by the "profile_id" extra, or the first
 * of the "profiles" list.
 */
class ProfileDetailActivity3 : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail3)
        val profileId = intent.getStringExtra("profile_id")
            ?: intent.getStringArrayListExtra("profiles")?.firstOrNull()
        if (profileId == null) {
            finish()
            return
        }
        (findViewById<View>(R.id.txt_profile_detail_id) as TextView).text = profileId
    }
}
