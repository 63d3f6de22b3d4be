package com.zalvara.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalvara.android.ui.matches.revamp.MatchesActivity2
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/**
 * Opens the member's matches; from a context that is not an activity it starts a new task.
 */
fun Context.goToMyMatches() {
    val intent = Intent(this, MatchesActivity2::class.java)
        .putExtra("profile_type", ProfileTypeConstants.my_matches.name)
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}
