package com.zalvara.android.ui.inbox.received.revamp

import com.zalvara.android.data.preference.AppPreferenceHelper
import javax.inject.Inject

/** Which listing design the received inbox uses, a setting: the new one unless set off. */
class InboxDesignCase @Inject constructor(private val preferences: AppPreferenceHelper) {
    fun isNewDesign(): Boolean = preferences.getBoolean(NEW_DESIGN, true)

    companion object {
        const val NEW_DESIGN = "inbox_new_design"
    }
}
