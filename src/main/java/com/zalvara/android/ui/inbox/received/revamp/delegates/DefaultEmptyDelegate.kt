package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.View
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.ItemInboxStateBinding

/** The empty row when the inbox offers no way elsewhere: a message only. */
object DefaultEmptyDelegate {

    fun create() = bindingDelegate<EmptyItem, ItemInboxStateBinding>(ItemInboxStateBinding::inflate) { binding, item ->
        binding.imgState.visibility = View.GONE
        binding.txtStateTitle.setText(emptyTitleOf(item.screen))
        binding.txtStateMessage.visibility = View.VISIBLE
        binding.txtStateMessage.setText(R.string.listing_empty_message)
        binding.btnStateAction.visibility = View.GONE
    }
}
