package com.zalvara.android.tracking.metadata

import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import javax.inject.Inject

class EventJourneyFactory @Inject constructor() {

    /**
     * Continues the existing journey with this screen; the profile type and tab replace the
     * earlier ones when given, and "evt_ref" in the extras names where the journey came from.
     */
    fun create(
        existingEventJourney: TrackingEventJourney,
        profileType: ProfileTypeConstants?,
        screenID: SCREEN,
        tabId: TAB?,
        extras: Map<String, Any?>?
    ): TrackingEventJourney = TrackingEventJourney(
        screens = existingEventJourney.screens + screenID.name,
        profileType = profileType?.name ?: existingEventJourney.profileType,
        tab = tabId?.name ?: existingEventJourney.tab,
        source = extras?.get("evt_ref")?.toString() ?: existingEventJourney.source
    )
}
