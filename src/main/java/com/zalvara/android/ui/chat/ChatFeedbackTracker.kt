package com.zalvara.android.ui.chat

import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import javax.inject.Inject

/**
 * Sends the call feedback a member gives after a meet call to the server's tracking.
 */
class ChatFeedbackTracker @Inject constructor(
    private val tracker: SnowPlowKafkaTracker
) {

    fun track(schema: Schema, map: Map<String, Any?>) {
        tracker.track(schema, map)
    }

    /** One event per chosen reason, so that reasons can be counted one by one. */
    fun trackFeedbackReasons(reasons: List<String>) {
        reasons.forEach { reason ->
            tracker.track(
                Schema.zalvara_meet_call_quality_rating_tracking_beat,
                mapOf(KEY_EVENT to EVENT_FEEDBACK_REASON, KEY_REASON to reason)
            )
        }
    }

    companion object {
        const val KEY_EVENT = "event"
        const val KEY_REASON = "reason"
        const val EVENT_FEEDBACK_REASON = "meet_feedback_reason"
    }
}
