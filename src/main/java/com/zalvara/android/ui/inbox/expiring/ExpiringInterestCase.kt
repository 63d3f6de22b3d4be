package com.zalvara.android.ui.inbox.expiring

import com.zalvara.android.data.preference.AppPreferenceHelper
import javax.inject.Inject

/**
 * Settings of the expiring-requests feature, kept in preferences: whether it is on, whether the
 * received tab wraps the stack and the listing in the expiring bar, and the experiment bucket sent
 * with its trackings.
 */
class ExpiringInterestCase @Inject constructor(
    private val preferenceHelper: AppPreferenceHelper
) {

    fun isEnabled(): Boolean = preferenceHelper.getBoolean(KEY_ENABLED, true)

    /** The bar is shown only when the feature is on and its UI setting too. */
    fun showUIForExpiring(): Boolean = isEnabled() && preferenceHelper.getBoolean(KEY_SHOW_UI, true)

    fun getBucket(): String = preferenceHelper.getString(KEY_BUCKET, DEFAULT_BUCKET)

    companion object {
        const val KEY_ENABLED = "expiring_interest_enabled"
        const val KEY_SHOW_UI = "expiring_interest_show_ui"
        const val KEY_BUCKET = "expiring_interest_bucket"
        const val DEFAULT_BUCKET = "A"
    }
}
