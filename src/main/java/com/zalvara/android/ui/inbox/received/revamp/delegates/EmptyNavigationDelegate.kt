package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.View
import androidx.annotation.StringRes
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ItemInboxStateBinding
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase
import com.zalvara.android.ui.shared.list.ListItem

/**
 * The one row of a listing with no requests, with where the member can go instead. Either
 * EmptyNavigationDelegate or DefaultEmptyDelegate shows it, never both.
 */
data class EmptyItem(val screen: INBOX_SCREEN, val status: InboxEmptyNavigationUseCase.Status) : ListItem

@StringRes
internal fun emptyTitleOf(screen: INBOX_SCREEN): Int = when (screen) {
    INBOX_SCREEN.inbox -> R.string.listing_empty_received
    INBOX_SCREEN.requests -> R.string.listing_empty_sent
    INBOX_SCREEN.accepted -> R.string.listing_empty_accepted
    INBOX_SCREEN.deleted -> R.string.listing_empty_deleted
    INBOX_SCREEN.expiring -> R.string.listing_empty_expiring
}

/** The empty row with a button to the tab (or the matches) the status names. */
object EmptyNavigationDelegate {

    fun create(onNavigate: (InboxEmptyNavigationUseCase.Status) -> Unit) =
        bindingDelegate<EmptyItem, ItemInboxStateBinding>(ItemInboxStateBinding::inflate) { binding, item ->
            binding.imgState.visibility = View.GONE
            binding.txtStateTitle.setText(emptyTitleOf(item.screen))
            val label = when (item.status) {
                InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_INBOX -> R.string.listing_go_received
                InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_SENT -> R.string.listing_go_sent
                InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_ACCEPTED -> R.string.listing_go_accepted
                InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_MATCHES -> R.string.listing_go_matches
                else -> null
            }
            binding.txtStateMessage.visibility = View.GONE
            if (label == null) {
                binding.btnStateAction.visibility = View.GONE
            } else {
                binding.btnStateAction.visibility = View.VISIBLE
                binding.btnStateAction.setText(label)
                binding.btnStateAction.setOnClickListener { onNavigate(item.status) }
            }
        }
}
