package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.bengalishaadi.android.R

/** The empty row when the inbox offers no way elsewhere: a message only. */
object DefaultEmptyDelegate {
    fun create() = stateDelegate<EmptyItem> { binding, _ ->
        binding.show(binding.root.context.getString(R.string.listing_empty))
    }
}
