package com.zalvara.android.usecase.inbox

import com.zalvara.android.data.preference.AppPreferenceHelper
import javax.inject.Inject

/**
 * Settings of the filters in the inbox, kept in preferences; each is on unless set off.
 */
class InboxFilterCase @Inject constructor(private val preferences: AppPreferenceHelper) {

    /** Filters (refine, tooltip, header) in the inbox. */
    fun isEnabled(): Boolean = preferences.getBoolean(FILTERS_IN_INBOX, true)

    fun isFilterInInboxEnabled(): Boolean = isEnabled()

    fun isRefineSheetEnabled(): Boolean = preferences.getBoolean(REFINE_SHEET, true)

    fun hasStickyAppbar(): Boolean = preferences.getBoolean(STICKY_APPBAR, true)

    fun isStickyHeaderEnabled(): Boolean = hasStickyAppbar()

    companion object {
        const val FILTERS_IN_INBOX = "inbox_filters_enabled"
        const val REFINE_SHEET = "inbox_refine_sheet_enabled"
        const val STICKY_APPBAR = "inbox_sticky_appbar"
    }
}
