package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.zalvara.android.databinding.ItemInboxLoadingBinding
import com.zalvara.android.ui.shared.list.ListItem

/** The row after a type read to its end, while the listing's next type has yet to start. */
object LoadingItem : ListItem

object LoadingDelegate {
    fun create() = bindingDelegate<LoadingItem, ItemInboxLoadingBinding>(ItemInboxLoadingBinding::inflate) { _, _ -> }
}
