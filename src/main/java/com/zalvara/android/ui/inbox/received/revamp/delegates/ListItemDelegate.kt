package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bengalishaadi.android.R
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.squareup.picasso.Picasso
import com.zalvara.android.databinding.ItemInboxProfileBinding
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.InboxListingAction
import com.zalvara.android.ui.inbox.received.revamp.InboxListingViewModel
import com.zalvara.android.ui.inbox.stack.ICanRefreshList
import com.zalvara.android.ui.inbox.stack.accepts.adapter.viewholders.setAppropriateCtaTextForExperiment
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.ProfileDetailActivity3
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.shared.list.ListItem

/** A member's row, listed under profile type [type]. */
data class ProfileItem(val profile: ProfileSummary, val type: ProfileTypeConstants) : ListItem

/**
 * The profile rows. A tap opens the profile; the row's actions depend on the screen: received
 * requests are accepted or declined (then [create]'s listener refreshes the list), sent ones
 * reminded, and accepted ones show the write-message and view-contact labels of the experiment.
 */
object ListItemDelegate {

    fun create(
        fragment: Fragment,
        viewModel: InboxListingViewModel,
        journey: TrackingEventJourney,
        listener: ICanRefreshList,
        inboxScreen: INBOX_SCREEN
    ): AdapterDelegate<List<ListItem>> = object : AdapterDelegate<List<ListItem>>() {

        override fun isForViewType(items: List<ListItem>, position: Int): Boolean = items[position] is ProfileItem

        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            BindingViewHolder(ItemInboxProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(
            items: List<ListItem>,
            position: Int,
            holder: RecyclerView.ViewHolder,
            payloads: MutableList<Any>
        ) {
            @Suppress("UNCHECKED_CAST")
            val binding = (holder as BindingViewHolder<ItemInboxProfileBinding>).binding
            val item = items[position] as ProfileItem
            val profile = item.profile
            binding.txtProfileName.text = profile.name
            binding.txtProfileDetails.text = listOf(
                binding.root.context.getString(R.string.listing_age, profile.age),
                profile.height, profile.city, profile.religion, profile.occupation
            ).filter { it.isNotBlank() }.joinToString(", ")
            if (profile.photo.isNullOrEmpty()) {
                binding.imgProfilePhoto.setImageResource(R.drawable.ic_listing_profile_placeholder)
            } else {
                Picasso.with(binding.root.context).load(profile.photo)
                    .placeholder(R.drawable.ic_listing_profile_placeholder)
                    .into(binding.imgProfilePhoto)
            }

            val received = inboxScreen == INBOX_SCREEN.inbox || inboxScreen == INBOX_SCREEN.expiring
            binding.btnAccept.visibility = if (received) View.VISIBLE else View.GONE
            binding.btnDecline.visibility = if (received) View.VISIBLE else View.GONE
            binding.btnRemind.visibility = if (inboxScreen == INBOX_SCREEN.requests) View.VISIBLE else View.GONE
            val accepted = inboxScreen == INBOX_SCREEN.accepted
            binding.txtWriteMessage.visibility = if (accepted) View.VISIBLE else View.GONE
            binding.txtViewContact.visibility = if (accepted) View.VISIBLE else View.GONE
            if (accepted) {
                setAppropriateCtaTextForExperiment(
                    viewModel.experimentBucket,
                    listOf(binding.txtWriteMessage),
                    listOf(binding.txtViewContact)
                )
            }

            binding.btnAccept.setOnClickListener {
                viewModel.onAction(InboxListingAction.Accept(profile.id))
                listener.refreshList()
            }
            binding.btnDecline.setOnClickListener {
                viewModel.onAction(InboxListingAction.Decline(profile.id))
                listener.refreshList()
            }
            binding.btnRemind.setOnClickListener {
                viewModel.onAction(InboxListingAction.Remind(profile.id))
            }
            binding.root.setOnClickListener {
                val ids = items.filterIsInstance<ProfileItem>().map { it.profile.id }
                val intent = Intent(fragment.requireContext(), ProfileDetailActivity3::class.java)
                    .putExtra("profile_id", profile.id)
                    .putExtra("profile_type", item.type.name)
                    .putStringArrayListExtra("profiles", ArrayList(ids))
                BaseFragment.addEventJourney(intent, journey)
                fragment.startActivity(intent)
            }
        }
    }
}
