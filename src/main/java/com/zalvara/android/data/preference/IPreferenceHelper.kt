/*
 * Settings contract that AppModule binds to AppPreferenceHelper. The member's info is read and
 * written as one value, two UI hints can be switched on and off, and a stored id can be read. Raw
 * keys give typed access.
 */
package com.zalvara.android.data.preference

/** The signed-in member, as the server gave it at start. */
data class MemberInfo(val username: String, val gender: String, val premium: Boolean)

interface IPreferenceHelper {
    fun getMemberInfo(): MemberInfo
    fun setMemberInfo(memberInfo: MemberInfo)
    fun shouldShowInboxAnimation(): Boolean
    fun setShouldShowInboxAnimation(show: Boolean)
    fun shouldShowTooltipForSwitcher(): Boolean
    fun setShouldShowTooltipForSwitcher(show: Boolean)
    fun getGAID(): String?
    fun getBoolean(key: String, default: Boolean): Boolean
    fun setBoolean(key: String, value: Boolean)
    fun getString(key: String, default: String): String
    fun setString(key: String, value: String)
}
