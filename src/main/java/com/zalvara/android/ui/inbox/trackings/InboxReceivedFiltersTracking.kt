/*
 * Sends one tracking event per refine-sheet action, tagged with the inbox_received_filters
 * category and the enum constant's name.
 */
package com.zalvara.android.ui.inbox.trackings

import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import javax.inject.Inject

/** Tracks the use of the listings' refine sheets (received, sent and deleted). */
class InboxReceivedFiltersTracking @Inject constructor(private val tracker: SnowPlowKafkaTracker) {

    /**
     * The constant names are sent exactly as written, so renaming one changes the value that is
     * tracked.
     */
    enum class Events {
        opened_received_list,
        dismissed_received_list,
        all,
        premium,
        matching_preference,
        filtred_out,
        expiring,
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

    /**
     * Each call sends one event immediately; nothing here batches events or removes duplicates.
     */
    fun track(event: Events) =
        tracker.track(Schema.generic_project_tracking_schema, mapOf("category" to "inbox_received_filters", "event" to event.name))
}
