package com.zalvara.android.ui.inbox.received.switcher

/**
 * Implemented by the hosts of the received stack ("QR") and the received listing, so that a child
 * can ask to be swapped for the other one.
 */
interface ICanSwitchToInboxQR {
    fun switchToListing()
    fun switchToQR()
    fun onEmptyState()
}
