/*
 * Turns a submitted meet call rating into one tracking event. RatingSubmissionTracker's default
 * method reaches this class through AppComponent. This class passes the rating schema and a map of
 * the event's fields to the injected tracker.
 */
package com.zalvara.android.feature.meet.data.tracking.voip

import com.zalvara.android.ui.chat.meet.receivers.CallType
import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import javax.inject.Inject

/**
 * Events of meet calls (audio and video) sent to the server's tracking.
 */
class VoipMeetTracker @Inject constructor(
    private val tracker: SnowPlowKafkaTracker
) {

    /**
     * The call type is sent as its enum name in lower case, so Audio becomes "audio"; toList
     * copies the reasons, so later changes to the caller's list do not alter the sent map.
     */
    fun trackRatingSubmission(callType: CallType, reasons: List<String>, profileId: String, rating: Int) {
        tracker.track(
            Schema.zalvara_meet_call_quality_rating_tracking_beat,
            mapOf(
                KEY_EVENT to EVENT_RATING_SUBMITTED,
                KEY_CALL_TYPE to callType.name.lowercase(),
                KEY_REASONS to reasons.toList(),
                KEY_PROFILE_ID to profileId,
                KEY_RATING to rating
            )
        )
    }

    companion object {
        /**
         * These keys name the event's fields in the map sent to the tracker.
         */
        const val KEY_EVENT = "event"
        const val KEY_CALL_TYPE = "call_type"
        const val KEY_REASONS = "reasons"
        const val KEY_PROFILE_ID = "profile_id"
        const val KEY_RATING = "rating"
        const val EVENT_RATING_SUBMITTED = "meet_rating_submitted"
    }
}
