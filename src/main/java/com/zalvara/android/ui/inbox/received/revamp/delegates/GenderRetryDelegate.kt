package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.bengalishaadi.android.R
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.shared.list.ListItem

/** The last row when a page failed to load. */
object GenderRetryItem : ListItem

object GenderRetryDelegate {
    fun create(gender: GenderEnum, retry: () -> Unit) = stateDelegate<GenderRetryItem> { binding, _ ->
        val context = binding.root.context
        binding.show(context.getString(R.string.listing_load_failed), stateImageOf(gender), context.getString(R.string.listing_retry), retry)
    }
}
