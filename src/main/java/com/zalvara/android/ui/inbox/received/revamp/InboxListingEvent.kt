package com.zalvara.android.ui.inbox.received.revamp

import com.zalvara.android.model.relationship.ACTIONS
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/** One filter of a listing: the profile type it lists and its label. */
data class FilterItem(val profileType: ProfileTypeConstants, val title: String)

/** What an InboxListingViewModel tells its fragment once. */
sealed class InboxListingEvent {
    /** [showIndicator]: a filter other than the first is on. */
    data class HeaderEvent(
        val title: String,
        val showFilters: Boolean,
        val showIndicator: Boolean,
        val filtersEnabled: Boolean
    ) : InboxListingEvent()

    /** The filters to choose from, in their order, and the one on now. */
    data class FilterEvent(val filters: List<FilterItem>, val selected: FilterItem?) : InboxListingEvent()

    /** A new listing starts loading: show the shimmer. */
    object Shimmer : InboxListingEvent()

    /** The server took [action] on [profileId]. */
    data class ActionEvent(val action: ACTIONS, val profileId: String) : InboxListingEvent()
}
