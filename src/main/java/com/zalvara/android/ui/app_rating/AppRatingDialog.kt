/*
 * AppRatingLauncher shows this prompt under TAG; the dialog itself only builds an AlertDialog
 * whose two buttons have null listeners, so a tap on either just leaves the default dismissal.
 */
package com.zalvara.android.ui.app_rating

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.bengalishaadi.android.R

/**
 * The plain rating prompt AppRatingLauncher shows; either answer closes it.
 */
class AppRatingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_rating_title)
            .setMessage(R.string.app_rating_message)
            .setPositiveButton(R.string.app_rating_rate, null)
            .setNegativeButton(R.string.app_rating_later, null)
            .create()

    companion object {
        // The fragment tag the prompt is added under.
        const val TAG = "AppRatingDialog"
    }
}
