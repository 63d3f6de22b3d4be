package com.zalvara.android.ui.inbox.trackings

import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import javax.inject.Inject

/** Tracks the switch between the received listing and the quick response stack. */
class InboxQROpenCloseTracking @Inject constructor(private val tracker: SnowPlowKafkaTracker) {

    enum class Events {
        opened
    }

    fun track(event: Events) =
        tracker.track(Schema.generic_project_tracking_schema, mapOf("category" to "inbox_qr_open_close", "event" to event.name))
}
