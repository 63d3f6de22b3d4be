/*
 * An adapter delegate that claims only the rows that are the LoadMoreItem object and inflates the
 * inbox loading layout for them. The row carries no data, so binding does nothing.
 */
package com.zalvara.android.ui.matches.revamp.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.zalvara.android.databinding.ItemInboxLoadingBinding
import com.zalvara.android.ui.inbox.received.revamp.delegates.BindingViewHolder
import com.zalvara.android.ui.shared.list.ListItem

/** Shows the LoadMoreItem row of a profile list: a progress row at its end. */
class ProfileAdapterDelegate : AdapterDelegate<List<ListItem>>() {

    /**
     * An identity check is enough because LoadMoreItem is a single object; every other row is left
     * to other delegates.
     */
    override fun isForViewType(items: List<ListItem>, position: Int): Boolean = items[position] === LoadMoreItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        BindingViewHolder(ItemInboxLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) = Unit
}
