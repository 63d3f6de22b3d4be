package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.View
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ItemInboxStateBinding
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.shared.list.ListItem

/** The last row when a page failed to load, with the reason. */
data class GenderRetryItem(val message: String) : ListItem

object GenderRetryDelegate {

    fun create(gender: GenderEnum, retry: () -> Unit) =
        bindingDelegate<GenderRetryItem, ItemInboxStateBinding>(ItemInboxStateBinding::inflate) { binding, item ->
            binding.imgState.visibility = View.VISIBLE
            binding.imgState.setImageResource(stateImageOf(gender))
            binding.txtStateTitle.setText(R.string.listing_load_failed)
            binding.txtStateMessage.visibility = if (item.message.isEmpty()) View.GONE else View.VISIBLE
            binding.txtStateMessage.text = item.message
            binding.btnStateAction.visibility = View.VISIBLE
            binding.btnStateAction.setText(R.string.listing_retry)
            binding.btnStateAction.setOnClickListener { retry() }
        }
}
