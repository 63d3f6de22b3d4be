package com.zalvara.android.ui.inbox.received.revamp

/** The request listings, passed in the "inbox_screen" argument by name; RECEIVED is inbox. */
enum class INBOX_SCREEN {
    inbox,
    requests,
    accepted,
    deleted,
    expiring;

    companion object {
        val RECEIVED = inbox
    }
}
