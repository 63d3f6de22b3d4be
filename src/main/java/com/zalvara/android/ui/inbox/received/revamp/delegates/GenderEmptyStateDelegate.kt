package com.zalvara.android.ui.inbox.received.revamp.delegates

import com.bengalishaadi.android.R
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.shared.list.ListItem

/** The one row of a refined listing that holds no request. */
object GenderEmptyStateItem : ListItem

/** The picture of the members a member of [gender] sees. */
internal fun stateImageOf(gender: GenderEnum) =
    if (gender == GenderEnum.MALE) R.drawable.ic_listing_state_female else R.drawable.ic_listing_state_male

object GenderEmptyStateDelegate {
    fun create(gender: GenderEnum, retry: () -> Unit) = stateDelegate<GenderEmptyStateItem> { binding, _ ->
        val context = binding.root.context
        binding.show(context.getString(R.string.listing_empty), stateImageOf(gender), context.getString(R.string.listing_retry), retry)
    }
}
