/*
 * Combines a stored preference with a profile lookup. shouldShowCelebration is true until the
 * preference is written as false. getCelebrationData fetches the profile through ProfileRepository
 * and pairs it with the gender parsed by GenderEnum.getEnum.
 */
package com.zalvara.android.ui.profile.itsamatch

import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import javax.inject.Inject

/** The celebration shown when a free member accepts a request. */
class ItsAMatchUseCase @Inject constructor(
    private val preferenceHelper: AppPreferenceHelper,
    private val profileRepository: ProfileRepository
) {

    fun shouldShowCelebration(): Boolean = preferenceHelper.getBoolean(PREF_SHOW_CELEBRATION, true)

    /** Null when the server cannot give the profile. */
    suspend fun getCelebrationData(profileId: String): Pair<ProfileSummary, GenderEnum>? = try {
        val profile = profileRepository.profile(profileId)
        // For example, "F" or "female" gives FEMALE, while any other value, null included, gives
        // MALE.
        Pair(profile, GenderEnum.getEnum(profile.gender))
    } catch (e: Exception) {
        // Every Exception thrown by the repository or the parsing ends here as null.
        null
    }

    companion object {
        const val PREF_SHOW_CELEBRATION = "its_a_match_celebration"
    }
}
