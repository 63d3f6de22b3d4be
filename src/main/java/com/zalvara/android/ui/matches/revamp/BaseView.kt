package com.zalvara.android.ui.matches.revamp

import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/** What a screen tells the tracking about itself. */
interface BaseView {
    fun getScreenID(): SCREEN?
    fun getTabID(): TAB?
    fun getProfileType(): ProfileTypeConstants?
}
