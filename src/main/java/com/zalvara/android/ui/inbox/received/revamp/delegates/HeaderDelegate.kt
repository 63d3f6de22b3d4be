package com.zalvara.android.ui.inbox.received.revamp.delegates

import androidx.core.view.isVisible
import com.zalvara.android.databinding.ItemInboxHeaderBinding
import com.zalvara.android.ui.inbox.received.revamp.InboxListingAction
import com.zalvara.android.ui.inbox.received.revamp.InboxListingEvent.HeaderEvent
import com.zalvara.android.ui.inbox.received.revamp.InboxListingViewModel
import com.zalvara.android.ui.shared.list.ListItem

/** The listing's header as its first row. */
data class HeaderItem(val header: HeaderEvent) : ListItem

object HeaderDelegate {
    fun create(viewModel: InboxListingViewModel) =
        bindingDelegate<HeaderItem, ItemInboxHeaderBinding>(ItemInboxHeaderBinding::inflate) { binding, item ->
            binding.tvHeading.text = item.header.title
            binding.btnFilters.isVisible = item.header.showFilters
            binding.btnFilters.isEnabled = item.header.filtersEnabled
            binding.imgFilterIndicator.isVisible = item.header.showIndicator
            binding.btnFilters.setOnClickListener { viewModel.onAction(InboxListingAction.Open) }
        }
}
