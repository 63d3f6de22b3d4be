package com.zalvara.android.domain.inbox

import com.zalvara.android.utils.constants.AppConstants
import javax.inject.Inject

/**
 * Maps an inbox sub tab to its tab position in ProfileListContainerFragment
 * (Received, Sent, Accepted, Deleted).
 */
class InboxTabPositionUseCase @Inject constructor() {

    private val positions = mapOf(
        AppConstants.REQUEST_SUB_TABS.INBOX to 0,
        AppConstants.REQUEST_SUB_TABS.REQUEST to 1,
        AppConstants.REQUEST_SUB_TABS.ACCEPTED to 2,
        AppConstants.REQUEST_SUB_TABS.DELETED to 3
    )

    fun isTabSupported(subTab: AppConstants.REQUEST_SUB_TABS): Boolean = positions.containsKey(subTab)

    /**
     * Call isTabSupported first: an unsupported sub tab has no position and throws.
     */
    fun getTabPosition(subTab: AppConstants.REQUEST_SUB_TABS): Int = positions.getValue(subTab)
}
