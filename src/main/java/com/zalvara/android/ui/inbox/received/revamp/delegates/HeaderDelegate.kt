package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.View
import com.zalvara.android.databinding.ItemInboxHeaderBinding
import com.zalvara.android.ui.inbox.received.revamp.InboxListingAction
import com.zalvara.android.ui.inbox.received.revamp.InboxListingViewModel
import com.zalvara.android.ui.shared.list.ListItem

/** The listing's header as its first row: what a HeaderEvent holds. */
data class HeaderItem(
    val title: String,
    val showFilters: Boolean,
    val showIndicator: Boolean,
    val filtersEnabled: Boolean
) : ListItem

object HeaderDelegate {
    fun create(viewModel: InboxListingViewModel) =
        bindingDelegate<HeaderItem, ItemInboxHeaderBinding>(ItemInboxHeaderBinding::inflate) { binding, item ->
            binding.tvHeading.text = item.title
            binding.btnFilters.visibility = if (item.showFilters) View.VISIBLE else View.GONE
            binding.btnFilters.isEnabled = item.filtersEnabled
            binding.imgFilterIndicator.visibility = if (item.showIndicator) View.VISIBLE else View.GONE
            binding.btnFilters.setOnClickListener { viewModel.onAction(InboxListingAction.Open) }
        }
}
