/*
 * EventJourneyFactory appends a constant's name to a journey's screens.
 */
package com.zalvara.android.tracking.metadata

enum class SCREEN {
    INBOX,
    LISTING,
    STOP_PAGE,
    EXPIRING_LIST,
    MAIN
}
