package com.zalvara.android.ui.inbox.stack

/** A parent told when the stack declines a request. */
interface ICanListenStackDecline {
    fun onDeclinedOnStack(profileId: String)
}
