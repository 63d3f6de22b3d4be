package com.zalvara.android.ui.inbox.trackings

import com.zalvara.android.repo.profile.ProfileRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Tracks the switch between the received listing and the quick response stack. */
class InboxQROpenCloseTracking @Inject constructor(private val profileRepository: ProfileRepository) {

    enum class Events {
        opened
    }

    fun track(event: Events) = profileRepository.trackLater("inbox_qr_open_close", event.name)
}

private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** Posts one tracking event to the server on its own; a failed post is dropped. */
internal fun ProfileRepository.trackLater(category: String, event: String) {
    scope.launch { runCatching { track(mapOf("category" to category, "event" to event)) } }
}
