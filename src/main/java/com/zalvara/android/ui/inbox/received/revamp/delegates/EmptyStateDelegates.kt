package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.View
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ItemInboxStateBinding
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.shared.list.ListItem

/** The one row of the expiring listing when no request expires soon. */
object EmptyStateItem : ListItem

object EmptyStateDelegates {

    /** [onShown] runs each time the row is shown. */
    fun create(inboxScreen: INBOX_SCREEN, onShown: () -> Unit) =
        bindingDelegate<EmptyStateItem, ItemInboxStateBinding>(ItemInboxStateBinding::inflate) { binding, _ ->
            binding.imgState.visibility = View.GONE
            binding.txtStateTitle.setText(emptyTitleOf(inboxScreen))
            binding.txtStateMessage.visibility = View.VISIBLE
            binding.txtStateMessage.setText(R.string.listing_empty_expiring_message)
            binding.btnStateAction.visibility = View.GONE
            onShown()
        }
}
