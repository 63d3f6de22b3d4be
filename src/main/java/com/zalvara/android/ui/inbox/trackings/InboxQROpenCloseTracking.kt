package com.zalvara.android.ui.inbox.trackings

import com.zalvara.android.repo.profile.ProfileRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Tracks the switch between the received listing and the quick response stack: each event is
 * posted to the server on its own; a failed post is dropped.
 */
class InboxQROpenCloseTracking @Inject constructor(private val profileRepository: ProfileRepository) {

    enum class Events {
        opened
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun track(event: Events) {
        scope.launch {
            runCatching { profileRepository.track(mapOf("category" to CATEGORY, "event" to event.name)) }
        }
    }

    companion object {
        const val CATEGORY = "inbox_qr_open_close"
    }
}
