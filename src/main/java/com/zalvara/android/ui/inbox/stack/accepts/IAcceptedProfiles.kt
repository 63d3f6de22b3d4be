/*
 * Handles follow-ups for accepted members. Accepting only sends a tracking event. Declining runs
 * the server call in a scope of its own and logs a failure instead of throwing. Neither method
 * gives the caller a result.
 */
package com.zalvara.android.ui.inbox.stack.accepts

import android.util.Log
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

interface IAcceptedProfiles {

    interface UseCase {
        fun acceptProfileInvitation(profileId: String)
        fun declineAcceptedProfile(profileId: String)
    }
}

/**
 * Records an accepted invitation (the accept itself goes through the stack's repository) and
 * declines an accepted member on the server, in its own scope, outliving the screen.
 */
class AcceptedProfilesUseCase @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val tracker: SnowPlowKafkaTracker
) : IAcceptedProfiles.UseCase {

    /**
     * SupervisorJob keeps one failed decline from cancelling the others. The scope is never
     * cancelled here, so a started decline keeps running after the screen closes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun acceptProfileInvitation(profileId: String) {
        tracker.track(Schema.generic_project_tracking_schema, mapOf("event" to "accept_invitation", "profile_id" to profileId))
    }

    override fun declineAcceptedProfile(profileId: String) {
        scope.launch {
            try {
                // A failure, such as no network, is only logged; the caller is not told.
                profileRepository.decline(profileId)
            } catch (e: Exception) {
                Log.w("AcceptedProfiles", "decline $profileId failed", e)
            }
        }
    }
}
