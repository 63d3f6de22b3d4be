package com.zalvara.android.utils

import android.app.Activity
import android.app.ProgressDialog

@Suppress("DEPRECATION")
object DialogUtils {
    /** Shows a spinner that cannot be cancelled, and returns it for hiding. */
    fun showLoadingDialog(activity: Activity): ProgressDialog = ProgressDialog(activity).apply {
        setCancelable(false)
        show()
    }
}
