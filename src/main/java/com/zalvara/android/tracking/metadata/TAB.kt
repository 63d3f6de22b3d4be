/*
 * EventJourneyFactory stores a given constant's name as the journey's tab.
 */
package com.zalvara.android.tracking.metadata

enum class TAB {
    INVITATIONS,
    SENT,
    ACCEPTED,
    DELETED
}
