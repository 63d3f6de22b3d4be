package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.bengalishaadi.android.R
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase.Status
import com.zalvara.android.ui.shared.list.ListItem

/** The one row of a listing with no requests; [status] tells where the member can go instead. */
data class EmptyItem(val status: Status) : ListItem

/** The empty row with a button to the tab (or the matches) the status names. */
object EmptyNavigationDelegate {

    fun create(onNavigate: (Status) -> Unit) = stateDelegate<EmptyItem> { binding, item ->
        val context = binding.root.context
        val tab = when (item.status) {
            Status.NAVIGATE_TO_INBOX -> INBOX_SCREEN.inbox
            Status.NAVIGATE_TO_SENT -> INBOX_SCREEN.requests
            Status.NAVIGATE_TO_ACCEPTED -> INBOX_SCREEN.accepted
            else -> null
        }
        val label = when {
            tab != null -> context.getString(R.string.listing_go, context.resources.getStringArray(R.array.listing_titles)[tab.ordinal])
            item.status == Status.NAVIGATE_TO_MATCHES -> context.getString(R.string.listing_go_matches)
            else -> null
        }
        binding.show(context.getString(R.string.listing_empty), action = label) { onNavigate(item.status) }
    }
}
