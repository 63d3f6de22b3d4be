package com.zalvara.android.ui.inbox.received.revamp

import com.zalvara.android.model.relationship.ACTIONS
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/** What a request listing asks of its InboxListingViewModel. */
sealed class InboxListingAction {
    /** Starts the listing; [inlineHeader] puts the header in the list as its first row. */
    data class Load(
        val types: List<ProfileTypeConstants>,
        val screen: INBOX_SCREEN,
        val inlineHeader: Boolean
    ) : InboxListingAction()

    /** Opens the choice of filters (answered with a FilterEvent). */
    object Open : InboxListingAction()

    data class Refresh(val types: List<ProfileTypeConstants>) : InboxListingAction()

    data class ScrollPosition(val position: Int) : InboxListingAction()

    object LoadMore : InboxListingAction()

    /** Loads again what failed. */
    object Retry : InboxListingAction()

    /** Shows the requests of one filter, by the filter's profile type. */
    data class Refine(val profileType: ProfileTypeConstants) : InboxListingAction()

    /** Accepts, declines or reminds one request. */
    data class ProfileAction(val action: ACTIONS, val profileId: String) : InboxListingAction()
}
