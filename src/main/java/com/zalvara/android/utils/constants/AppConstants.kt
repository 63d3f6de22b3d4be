package com.zalvara.android.utils.constants

import android.content.Context
import com.zalvara.android.data.preference.PreferenceUtil

object AppConstants {
    const val EVTPTVAL = "evtptval"
    const val INVALID_USERNAME_PASSWORD_CODE = "401"
    const val HIDDEN_PROFILE = "403"
    const val LOGOUT_CODE = "logout"
    const val HIS_HER = "his/her"
    const val PREF_IS_PREMIUM = "is_premium"

    /** The device id, "--|--" until it is read from the preferences. */
    @JvmField
    var DEVICE_ID: String? = "--|--"

    /** The entry point of the current visit, restored from EVTPTVAL after a short pause. */
    @JvmField
    var EVTPTVAL_HOLDER: String? = ""

    /** Whether the signed-in member is premium, as the server said when the app started. */
    @JvmStatic
    fun isPremium(context: Context): Boolean =
        PreferenceUtil.getInstance(context).getPreferenceBoolean(PREF_IS_PREMIUM, false)

    enum class PANEL_ITEMS {
        INBOX,
        MYPROFILE,
        SEARCH_BY_ID,
        DAILY10,
        ACCEPTED_STOP_PAGE
    }

    enum class REQUEST_SUB_TABS {
        INBOX,
        REQUEST,
        ACCEPTED,
        DELETED
    }

    enum class FRAGMENT_TYPE {
        CONTACT_FILTER
    }
}
