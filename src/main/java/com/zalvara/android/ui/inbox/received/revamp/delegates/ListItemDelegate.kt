package com.zalvara.android.ui.inbox.received.revamp.delegates

import android.content.Intent
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bengalishaadi.android.R
import com.squareup.picasso.Picasso
import com.zalvara.android.databinding.ItemInboxProfileBinding
import com.zalvara.android.model.relationship.ACTIONS
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.ui.inbox.expiring.listing.v1.ICanDecrementCount
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.InboxListingAction
import com.zalvara.android.ui.inbox.received.revamp.InboxListingViewModel
import com.zalvara.android.ui.inbox.stack.ICanRefreshList
import com.zalvara.android.ui.inbox.stack.accepts.adapter.viewholders.setAppropriateCtaTextForExperiment
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.ProfileDetailActivity3
import com.zalvara.android.ui.shared.list.ListItem

data class ProfileItem(val profile: ProfileSummary) : ListItem

/**
 * The profile rows. A tap opens the profile; received requests are accepted or declined (then
 * [create]'s listener refreshes the list), sent ones reminded, accepted ones show the experiment's CTAs.
 */
object ListItemDelegate {

    fun create(
        fragment: Fragment,
        viewModel: InboxListingViewModel,
        journey: TrackingEventJourney,
        listener: ICanRefreshList,
        inboxScreen: INBOX_SCREEN
    ) = bindingDelegate<ProfileItem, ItemInboxProfileBinding>(ItemInboxProfileBinding::inflate) { binding, item ->
        val profile = item.profile
        binding.txtProfileName.text = "${profile.name}, ${profile.age}"
        binding.txtProfileDetails.text = listOf(profile.height, profile.city, profile.religion, profile.occupation)
            .filter { it.isNotBlank() }.joinToString(", ")
        Picasso.with(binding.root.context).load(profile.photo?.ifEmpty { null })
            .placeholder(R.drawable.ic_listing_profile_placeholder).into(binding.imgProfilePhoto)

        val received = inboxScreen == INBOX_SCREEN.inbox || inboxScreen == INBOX_SCREEN.expiring
        binding.btnAccept.isVisible = received
        binding.btnDecline.isVisible = received
        binding.btnRemind.isVisible = inboxScreen == INBOX_SCREEN.requests
        val accepted = inboxScreen == INBOX_SCREEN.accepted
        binding.txtWriteMessage.isVisible = accepted
        binding.txtViewContact.isVisible = accepted
        if (accepted) {
            setAppropriateCtaTextForExperiment(viewModel.experimentBucket, listOf(binding.txtWriteMessage), listOf(binding.txtViewContact))
        }

        fun act(action: ACTIONS) = viewModel.onAction(InboxListingAction.ProfileAction(action, profile.id))
        fun answer(action: ACTIONS) {
            act(action)
            listener.refreshList()
            (fragment.activity as? ICanDecrementCount)?.decrementCount()
        }
        binding.btnAccept.setOnClickListener { answer(ACTIONS.ACCEPT) }
        binding.btnDecline.setOnClickListener { answer(ACTIONS.DECLINE) }
        binding.btnRemind.setOnClickListener { act(ACTIONS.REMIND) }
        binding.root.setOnClickListener {
            val intent = Intent(fragment.requireContext(), ProfileDetailActivity3::class.java).putExtra("profile_id", profile.id)
            BaseFragment.addEventJourney(intent, journey)
            fragment.startActivity(intent)
        }
    }
}
