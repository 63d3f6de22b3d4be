package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.View
import androidx.annotation.DrawableRes
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ItemInboxStateBinding
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.shared.list.ListItem

/** The one row of a refined listing that holds no request. */
object GenderEmptyStateItem : ListItem

/** The picture of the members a member of [gender] sees. */
@DrawableRes
internal fun stateImageOf(gender: GenderEnum): Int =
    if (gender == GenderEnum.MALE) R.drawable.ic_listing_state_female else R.drawable.ic_listing_state_male

object GenderEmptyStateDelegate {

    fun create(gender: GenderEnum, retry: () -> Unit) =
        bindingDelegate<GenderEmptyStateItem, ItemInboxStateBinding>(ItemInboxStateBinding::inflate) { binding, _ ->
            binding.imgState.visibility = View.VISIBLE
            binding.imgState.setImageResource(stateImageOf(gender))
            binding.txtStateTitle.setText(R.string.listing_refine_empty)
            binding.txtStateMessage.visibility = View.VISIBLE
            binding.txtStateMessage.setText(R.string.listing_refine_empty_message)
            binding.btnStateAction.visibility = View.VISIBLE
            binding.btnStateAction.setText(R.string.listing_check_again)
            binding.btnStateAction.setOnClickListener { retry() }
        }
}
