package com.zalvara.android.feature.meet.presentation.feedback.tracking

import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.ui.chat.meet.receivers.CallType

/**
 * Lets a feedback screen report a submitted call rating; the default sends it through the app's
 * VoipMeetTracker.
 */
interface RatingSubmissionTracker {

    fun trackRatingSubmission(callType: CallType, reasons: List<String>, profileId: String, rating: Int) {
        AppComponentInjector.getComponent().voipMeetTracker()
            .trackRatingSubmission(callType, reasons, profileId, rating)
    }
}
