package com.zalvara.android.ui.inbox.stack.accepts

import android.util.Log
import com.zalvara.android.repo.profile.ProfileRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

interface IAcceptedProfiles {

    /** Fire-and-forget changes to accepted members, sent to the server. */
    interface UseCase {
        fun acceptProfileInvitation(profileId: String)
        fun declineAcceptedProfile(profileId: String)
    }
}

/** Each call runs in its own scope, outliving the screen; a failure is only logged. */
class AcceptedProfilesUseCase @Inject constructor(
    private val profileRepository: ProfileRepository
) : IAcceptedProfiles.UseCase {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun acceptProfileInvitation(profileId: String) {
        send("accept", profileId) { profileRepository.accept(it) }
    }

    override fun declineAcceptedProfile(profileId: String) {
        send("decline", profileId) { profileRepository.decline(it) }
    }

    private fun send(name: String, profileId: String, call: suspend (String) -> Any?) {
        scope.launch {
            try {
                call(profileId)
            } catch (e: Exception) {
                Log.w("AcceptedProfiles", "$name $profileId failed", e)
            }
        }
    }
}
