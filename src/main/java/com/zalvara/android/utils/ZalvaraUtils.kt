package com.zalvara.android.utils

import android.app.Activity
import android.content.res.Resources
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.zalvara.android.data.preference.PreferenceUtil

object ZalvaraUtils {

    @JvmStatic
    fun showLog(tag: String?, message: String?) {
        Log.d(tag, message ?: "")
    }

    /** This many dp in pixels on this screen. */
    @JvmStatic
    fun getPixels(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Height of the undo snackbar. */
    @JvmStatic
    fun getUndoLayerMargin(): Int = getPixels(56f)

    /** Forgets the signed-in member and closes the app's screens. */
    @JvmStatic
    fun logout(activity: Activity) {
        PreferenceUtil.getInstance(activity).getPreference().edit().clear().apply()
        activity.finishAffinity()
    }

    @JvmStatic
    fun showTitleAndMessageDialog(activity: Activity, title: String?, message: String?) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
