package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.bengalishaadi.android.R
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.shared.list.ListItem

/** The one row of the expiring listing when no request expires soon. */
object EmptyStateItem : ListItem

object EmptyStateDelegates {
    /** [onShown] runs each time the row is shown. */
    fun create(inboxScreen: INBOX_SCREEN, onShown: () -> Unit) = stateDelegate<EmptyStateItem> { binding, _ ->
        binding.show(binding.root.context.getString(R.string.listing_empty))
        onShown()
    }
}
