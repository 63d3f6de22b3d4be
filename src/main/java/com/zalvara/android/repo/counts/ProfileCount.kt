package com.zalvara.android.repo.counts

import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/** How many profiles a listing holds on the server. */
data class ProfileCount(val type: ProfileTypeConstants, val count: Int)
