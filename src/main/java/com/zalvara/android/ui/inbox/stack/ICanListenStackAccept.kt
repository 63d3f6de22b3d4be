package com.zalvara.android.ui.inbox.stack

/** A parent told when the stack accepts a request. */
interface ICanListenStackAccept {
    fun onAcceptOnStack(profileId: String)
}
