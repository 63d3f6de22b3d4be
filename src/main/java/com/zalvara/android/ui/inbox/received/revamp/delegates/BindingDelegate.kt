package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.zalvara.android.databinding.ItemInboxStateBinding
import com.zalvara.android.ui.shared.list.ListItem

class BindingViewHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

/** A delegate for the rows of item type [I]: [inflate] makes a row's binding once, [bind] fills it. */
internal inline fun <reified I : ListItem, B : ViewBinding> bindingDelegate(
    crossinline inflate: (LayoutInflater, ViewGroup, Boolean) -> B,
    crossinline bind: (B, I) -> Unit
): AdapterDelegate<List<ListItem>> = object : AdapterDelegate<List<ListItem>>() {

    override fun isForViewType(items: List<ListItem>, position: Int): Boolean = items[position] is I

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        BindingViewHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>
    ) {
        @Suppress("UNCHECKED_CAST")
        bind((holder as BindingViewHolder<B>).binding, items[position] as I)
    }
}

/** A state row ([ItemInboxStateBinding]) of item type [I]. */
internal inline fun <reified I : ListItem> stateDelegate(crossinline bind: (ItemInboxStateBinding, I) -> Unit) =
    bindingDelegate<I, ItemInboxStateBinding>(ItemInboxStateBinding::inflate, bind)

/** Shows [title], the [image] if any, and the [action] button if any. */
internal fun ItemInboxStateBinding.show(
    title: CharSequence,
    @DrawableRes image: Int? = null,
    action: CharSequence? = null,
    onAction: () -> Unit = {}
) {
    txtStateTitle.text = title
    imgState.isVisible = image != null
    image?.let { imgState.setImageResource(it) }
    btnStateAction.isVisible = action != null
    btnStateAction.text = action
    btnStateAction.setOnClickListener { onAction() }
}
