package com.zalvara.android.ui.inbox.trackings

import com.zalvara.android.repo.profile.ProfileRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Tracks the use of the listings' refine sheets (received, sent and deleted): each event is posted
 * to the server on its own; a failed post is dropped.
 */
class InboxReceivedFiltersTracking @Inject constructor(private val profileRepository: ProfileRepository) {

    enum class Events {
        opened_received_list,
        dismissed_received_list,
        all,
        premium,
        matching_preference,
        filtred_out,
        opened_sent_list,
        dismissed_sent_list,
        all_sent_list,
        viewed_sent_list,
        not_viewed_sent_list,
        opened_deleted_list,
        dismissed_deleted_list,
        all_deleted_list,
        declined_by_me_deleted_list,
        declined_by_him_her_deleted_list,
        deleted_deleted_list
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun track(event: Events) {
        scope.launch {
            runCatching { profileRepository.track(mapOf("category" to CATEGORY, "event" to event.name)) }
        }
    }

    companion object {
        const val CATEGORY = "inbox_received_filters"
    }
}
