package com.zalvara.android.ui.app_rating

import androidx.fragment.app.FragmentManager
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.ui.matches.BaseFragment
import javax.inject.Inject

/**
 * Shows the app rating prompt once: a member is eligible until the prompt has been shown.
 */
class AppRatingLauncher @Inject constructor(
    private val preferenceHelper: AppPreferenceHelper
) {

    /**
     * Shows the prompt with the journey that led to it when the member is still eligible, and
     * returns whether it showed. Nothing shows once the host has saved its state.
     */
    fun showIfEligible(fragmentManager: FragmentManager, journey: TrackingEventJourney): Boolean {
        if (!preferenceHelper.getBoolean(KEY_ELIGIBLE, true) || fragmentManager.isStateSaved) {
            return false
        }
        preferenceHelper.setBoolean(KEY_ELIGIBLE, false)
        val prompt = AppRatingDialog()
        BaseFragment.setEventJourney(prompt, journey)
        prompt.show(fragmentManager, AppRatingDialog.TAG)
        return true
    }

    companion object {
        const val KEY_ELIGIBLE = "app_rating_eligible"
    }
}
