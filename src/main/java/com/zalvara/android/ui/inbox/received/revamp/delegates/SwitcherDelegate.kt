package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.zalvara.android.databinding.ItemInboxSwitcherBinding
import com.zalvara.android.ui.shared.list.ListItem

/** The row offering the quick response stack instead of the received list. */
object SwitcherItem : ListItem

object SwitcherDelegate {
    fun create(onClick: () -> Unit) =
        bindingDelegate<SwitcherItem, ItemInboxSwitcherBinding>(ItemInboxSwitcherBinding::inflate) { binding, _ ->
            binding.root.setOnClickListener { onClick() }
        }
}
