/*
 * Chooses where an empty request stack sends the member. It fetches four counts in one request and
 * takes the first nonzero one in a fixed order, with the filtered-out step only when allowed. The
 * fragment maps the returned Status to a button label and a redirect.
 */
package com.zalvara.android.ui.inbox.stack

import com.zalvara.android.repo.counts.CountRepo
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import javax.inject.Inject

/** Where an empty inbox sends the member, from the server's counts, in the order of [getNavigationStatus]. */
class InboxEmptyNavigationUseCase @Inject constructor(private val countRepo: CountRepo) {

    enum class Status {
        NAVIGATE_TO_INBOX,
        NAVIGATE_TO_FILTERED_OUT,
        NAVIGATE_TO_ACCEPTED,
        NAVIGATE_TO_SENT,
        NAVIGATE_TO_MATCHES,
        /** The counts could not be read. */
        NONE
    }

    /**
     * False until allowNavigationToFilterOut is called, so the filtered-out step is skipped by
     * default.
     */
    private var filteredOutAllowed = false

    fun allowNavigationToFilterOut(allow: Boolean) {
        filteredOutAllowed = allow
    }

    suspend fun getNavigationStatus(): Status {
        val counts = countRepo.getCounts(COUNTED) ?: return Status.NONE
        // A type missing from the response counts as 0.
        fun count(type: ProfileTypeConstants) = counts[type]?.count ?: 0
        // The first nonzero count wins. For example, inbox 0, filtered-out 3 with filtering not
        // allowed, and accepted 2 gives NAVIGATE_TO_ACCEPTED; all four at 0 gives
        // NAVIGATE_TO_MATCHES.
        return when {
            count(ProfileTypeConstants.received_inbox) > 0 -> Status.NAVIGATE_TO_INBOX
            filteredOutAllowed && count(ProfileTypeConstants.received_filtered_out) > 0 -> Status.NAVIGATE_TO_FILTERED_OUT
            count(ProfileTypeConstants.accepted) > 0 -> Status.NAVIGATE_TO_ACCEPTED
            count(ProfileTypeConstants.sent_all) > 0 -> Status.NAVIGATE_TO_SENT
            else -> Status.NAVIGATE_TO_MATCHES
        }
    }

    private companion object {
        val COUNTED = listOf(
            ProfileTypeConstants.received_inbox,
            ProfileTypeConstants.received_filtered_out,
            ProfileTypeConstants.accepted,
            ProfileTypeConstants.sent_all
        )
    }
}
