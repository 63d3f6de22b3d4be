/*
 * Opens one private SharedPreferences file by a fixed name and reads or writes single keys on it.
 * AppPreferenceHelper takes the raw SharedPreferences from getPreference() and builds its named
 * settings on top.
 */
package com.zalvara.android.data.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preference file, read and written by key.
 */
class PreferenceUtil private constructor(context: Context) {

    /**
     * Opening the file on the application context means an Activity passed to getInstance is not
     * held here.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)

    fun getPreference(): SharedPreferences = preferences

    fun getPreference(key: String): String? = preferences.getString(key, null)

    /**
     * A missing key reads as 0, so use hasContainedPreferenceKey to tell a stored 0 from an unset
     * key.
     */
    fun getPreferenceLong(key: String): Long = preferences.getLong(key, 0L)

    fun getPreferenceBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    /**
     * Passing a null value removes the key, as Editor.putString does with null.
     */
    fun setPreference(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun setPreference(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun hasContainedPreferenceKey(key: String): Boolean = preferences.contains(key)

    fun removePreferences(key: String) = preferences.edit().remove(key).apply()

    companion object {
        const val PREFERENCE_FILE = "zalvara_preferences"

        @JvmStatic
        fun getInstance(context: Context): PreferenceUtil = PreferenceUtil(context)
    }
}
