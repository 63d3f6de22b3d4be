/*
 * Reads and writes the app's named settings on the shared preferences that PreferenceUtil opens.
 * The signed-in member's username, gender and premium flag are read and written together as one
 * MemberInfo. Two UI hints read as true until they are turned off. The generic boolean and string
 * methods let other code, such as AppModule's experiment bucket, use keys of its own. Every write
 * uses its own editor and apply(), so it shows in memory at once and reaches disk in the
 * background.
 */
package com.zalvara.android.data.preference

import android.content.Context
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.utils.constants.AppConstants

/**
 * Named settings of the app over PreferenceUtil's file.
 */
class AppPreferenceHelper private constructor(context: Context) : IPreferenceHelper {

    private val preferences = PreferenceUtil.getInstance(context).getPreference()

    /**
     * A missing key gives an empty username, MALE's name for gender and false for premium; the
     * elvis operators exist because getString's return type is nullable.
     */
    override fun getMemberInfo(): MemberInfo = MemberInfo(
        username = preferences.getString(LOGGER_USERNAME, "") ?: "",
        gender = preferences.getString(MEMBER_GENDER, GenderEnum.MALE.name) ?: GenderEnum.MALE.name,
        premium = preferences.getBoolean(AppConstants.PREF_IS_PREMIUM, false)
    )

    /**
     * All three values go into one editor and one apply(), so a reader never sees one member's
     * username next to another member's gender.
     */
    override fun setMemberInfo(memberInfo: MemberInfo) {
        preferences.edit()
            .putString(LOGGER_USERNAME, memberInfo.username)
            .putString(MEMBER_GENDER, memberInfo.gender)
            .putBoolean(AppConstants.PREF_IS_PREMIUM, memberInfo.premium)
            .apply()
    }

    /**
     * Both hints default to true, so a fresh install shows the inbox animation and the switcher
     * tooltip until a setter stores false.
     */
    override fun shouldShowInboxAnimation(): Boolean = getBoolean(SHOW_INBOX_ANIMATION, true)

    override fun setShouldShowInboxAnimation(show: Boolean) = setBoolean(SHOW_INBOX_ANIMATION, show)

    override fun shouldShowTooltipForSwitcher(): Boolean = getBoolean(SHOW_SWITCHER_TOOLTIP, true)

    override fun setShouldShowTooltipForSwitcher(show: Boolean) = setBoolean(SHOW_SWITCHER_TOOLTIP, show)

    /**
     * Null until something stores a value under the "gaid" key.
     */
    override fun getGAID(): String? = preferences.getString(GAID, null)

    override fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    override fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * The elvis returns the caller's default when getString gives null.
     */
    override fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    override fun setString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    /**
     * Only the two member keys are public, so other code can read those entries by name; the other
     * keys stay private.
     */
    companion object {
        const val LOGGER_USERNAME = "logger_username"
        const val MEMBER_GENDER = "member_gender"
        private const val SHOW_INBOX_ANIMATION = "show_inbox_animation"
        private const val SHOW_SWITCHER_TOOLTIP = "show_switcher_tooltip"
        private const val GAID = "gaid"

        // Makes a new helper on each call instead of caching one; all helpers read the same
        // preference file, so they agree.
        @JvmStatic
        fun getInstance(context: Context): AppPreferenceHelper = AppPreferenceHelper(context)
    }
}

/** The signed-in member's gender. */
fun AppPreferenceHelper.getGender(): GenderEnum = GenderEnum.getEnum(getMemberInfo().gender)
