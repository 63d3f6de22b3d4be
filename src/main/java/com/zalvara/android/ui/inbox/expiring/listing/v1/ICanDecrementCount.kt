package com.zalvara.android.ui.inbox.expiring.listing.v1

/** Implemented by the hosts of the expiring requests, told when one of them has been answered. */
interface ICanDecrementCount {
    fun decrementCount()
}
