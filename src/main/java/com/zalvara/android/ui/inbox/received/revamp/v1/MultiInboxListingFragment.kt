package com.zalvara.android.ui.inbox.received.revamp.v1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bengalishaadi.android.R
import com.google.android.material.snackbar.Snackbar
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.databinding.LayoutInboxListingBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.domain.inbox.InboxTabPositionUseCase
import com.zalvara.android.model.relationship.ACTIONS
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestCase
import com.zalvara.android.ui.inbox.received.revamp.FilterItem
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.InboxListingAction
import com.zalvara.android.ui.inbox.received.revamp.InboxListingEvent
import com.zalvara.android.ui.inbox.received.revamp.InboxListingViewModel
import com.zalvara.android.ui.inbox.received.revamp.delegates.DefaultEmptyDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.EmptyStateDelegates
import com.zalvara.android.ui.inbox.received.revamp.delegates.GenderEmptyStateDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.GenderRetryDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.HeaderDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.ListItemDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.LoadingDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.LoadingItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.SwitcherDelegate
import com.zalvara.android.ui.inbox.received.revamp.v2.MultiInboxListingFragmentV2.InboxListingHeaderMode
import com.zalvara.android.ui.inbox.received.switcher.ICanSwitchToInboxQR
import com.zalvara.android.ui.inbox.stack.ICanRefreshList
import com.zalvara.android.ui.inbox.trackings.InboxQROpenCloseTracking
import com.zalvara.android.ui.inbox.trackings.InboxReceivedFiltersTracking
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.matches.revamp.adapters.LoadMoreItem
import com.zalvara.android.ui.matches.revamp.adapters.ProfileAdapterDelegate
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.shared.list.ListItem
import javax.inject.Inject

/**
 * A request listing (received, sent, accepted, deleted or expiring, from the "inbox_screen"
 * argument) of the profile types in "profile_types": pages as the member scrolls, pull to
 * refresh, filters, and the header as the list's first row.
 */
open class MultiInboxListingFragment : BaseFragment(), ICanRefreshList {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var preferenceHelper: AppPreferenceHelper

    @Inject
    lateinit var expiringFeatureCase: ExpiringInterestCase

    @Inject
    lateinit var receivedFiltersTracking: InboxReceivedFiltersTracking

    @Inject
    lateinit var qrOpenCloseTracking: InboxQROpenCloseTracking

    @Inject
    lateinit var tabPositionUseCase: InboxTabPositionUseCase

    lateinit var viewModel: InboxListingViewModel

    lateinit var binding: LayoutInboxListingBinding

    lateinit var listAdapter: ListDelegationAdapter<List<ListItem>>

    var inboxScreen: INBOX_SCREEN = INBOX_SCREEN.inbox

    var profileTypes: List<ProfileTypeConstants> = emptyList()

    /** Opens the quick response stack when no parent fragment can. */
    var switchToQrAction: () -> Unit = { (activity as? ICanSwitchToInboxQR)?.switchToQR() }

    val paginationState: InboxListingViewModel.PaginationState
        get() = viewModel.paginationState

    /** Whether the header is the list's first row (set by setupHeader). */
    private var inlineHeader = false

    override fun getScreenID(): SCREEN = SCREEN.LISTING

    override fun getTabID(): TAB = when (inboxScreen) {
        INBOX_SCREEN.inbox, INBOX_SCREEN.expiring -> TAB.INVITATIONS
        INBOX_SCREEN.requests -> TAB.SENT
        INBOX_SCREEN.accepted -> TAB.ACCEPTED
        INBOX_SCREEN.deleted -> TAB.DELETED
    }

    override fun getProfileType(): ProfileTypeConstants? = profileTypes.firstOrNull()

    fun getInboxTabPositionUseCase(): InboxTabPositionUseCase = tabPositionUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponentInjector.getComponent().inject(this)
        readArguments()
        viewModel = ViewModelProvider(this, viewModelFactory)[InboxListingViewModel::class.java]
    }

    /** A missing screen is the received inbox; missing types are the screen's own. */
    open fun readArguments() {
        inboxScreen = arguments?.getString("inbox_screen")?.let { INBOX_SCREEN.valueOf(it) } ?: INBOX_SCREEN.inbox
        profileTypes = arguments?.getStringArrayList("profile_types")?.map { ProfileTypeConstants.valueOf(it) }
            ?: defaultTypesOf(inboxScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutInboxListingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = InboxListAdapter(createAdapterDelegates())
        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Also called after a layout changes the visible rows, so a short list reads on.
                val last = layoutManager.findLastVisibleItemPosition()
                if (last != RecyclerView.NO_POSITION && last >= listAdapter.itemCount - PAGING_THRESHOLD &&
                    !paginationState.isLoading()
                ) {
                    loadNextPage()
                }
            }
        })
        binding.swRefresh.setOnRefreshListener { refreshList() }

        inlineHeader = false
        setupHeader()

        viewModel.list.observe(viewLifecycleOwner) { handleList(it) }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.events.collect { onEvent(it) }
        }
        viewModel.onAction(InboxListingAction.Load(profileTypes, inboxScreen, inlineHeader))
        if (viewModel.scrollPosition > 0) layoutManager.scrollToPosition(viewModel.scrollPosition)
    }

    /** The header of the enabled mode: the list's first row, the header bar hidden. */
    open fun setupHeader() {
        inlineHeader = true
        binding.headerbar.visibility = View.GONE
    }

    open fun getHeaderMode(): InboxListingHeaderMode = InboxListingHeaderMode.enabled

    open fun createAdapterDelegates(): List<AdapterDelegate<List<ListItem>>> {
        val gender = GenderEnum.getEnum(preferenceHelper.getMemberInfo().gender)
        return listOf(
            ListItemDelegate.create(this, viewModel, getEventJourney(), this, inboxScreen),
            HeaderDelegate.create(viewModel = viewModel),
            ProfileAdapterDelegate(),
            DefaultEmptyDelegate.create(),
            SwitcherDelegate.create {
                (parentFragment as? ICanSwitchToInboxQR)?.switchToQR() ?: switchToQrAction.invoke()
                qrOpenCloseTracking.track(InboxQROpenCloseTracking.Events.opened)
            },
            EmptyStateDelegates.create(inboxScreen) {},
            GenderEmptyStateDelegate.create(gender) { retryLoad() },
            LoadingDelegate.create(),
            GenderRetryDelegate.create(gender) { retryLoad() },
        )
    }

    open fun handleList(list: Resource<List<ListItem>>) {
        val items = list.data.orEmpty()
        val loading = list.status == Status.LOADING
        listAdapter.setItems(if (loading && items.isNotEmpty()) items + LoadMoreItem else items)
        if (items.isEmpty()) {
            animateVisibility(binding.recyclerView, false)
            binding.inboxShimmer.root.visibility = View.VISIBLE
        } else {
            if (!loading) binding.swRefresh.isRefreshing = false
            animateVisibility(binding.recyclerView, true)
            animateVisibility(binding.inboxShimmer.root, false)
            if (items.first() is LoadingItem && !paginationState.isLoading()) loadNextPage()
        }
    }

    open fun onEvent(event: InboxListingEvent) {
        when (event) {
            // The enabled mode shows the header as the list's HeaderItem row, which the list carries.
            is InboxListingEvent.HeaderEvent -> Unit
            is InboxListingEvent.FilterEvent -> showFilterChoice(event)
            InboxListingEvent.Shimmer -> {
                binding.inboxShimmer.root.visibility = View.VISIBLE
                animateVisibility(binding.recyclerView, false)
            }
            is InboxListingEvent.ActionEvent -> {
                val message = when (event.action) {
                    ACTIONS.ACCEPT -> R.string.listing_accepted
                    ACTIONS.DECLINE -> R.string.listing_declined
                    ACTIONS.REMIND -> R.string.snackbar_reminder_sent
                }
                Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
            }
            is InboxListingEvent.Error -> Snackbar.make(binding.root, event.message, Snackbar.LENGTH_LONG).show()
        }
    }

    /** The filters as a plain single choice, for when the refine sheets are off. */
    private fun showFilterChoice(event: InboxListingEvent.FilterEvent) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.listing_filters)
            .setSingleChoiceItems(event.filters.map { it.title }.toTypedArray(), event.filters.indexOf(event.selected)) { dialog, which ->
                dialog.dismiss()
                onRefineSelected(event.filters, which)
            }
            .setNegativeButton(R.string.listing_cancel, null)
            .show()
    }

    fun onRefineSelected(filters: List<FilterItem>, index: Int) {
        val filter = filters.getOrNull(index) ?: return
        viewModel.onAction(InboxListingAction.Refine(filter.profileType))
    }

    /** Fades [view] in, or out and then hides it. */
    fun animateVisibility(view: View, visible: Boolean) {
        view.animate().cancel()
        if (visible) {
            if (view.visibility == View.VISIBLE && view.alpha == 1f) return
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(FADE_MS).start()
        } else {
            if (view.visibility != View.VISIBLE) return
            view.animate().alpha(0f).setDuration(FADE_MS).withEndAction {
                view.visibility = View.INVISIBLE
                view.alpha = 1f
            }.start()
        }
    }

    fun loadNextPage() {
        viewModel.onAction(InboxListingAction.LoadMore)
    }

    fun retryLoad() {
        viewModel.onAction(InboxListingAction.Retry)
    }

    override fun refreshList() {
        viewModel.onAction(InboxListingAction.Refresh(profileTypes))
    }

    /** Tells the RecyclerView of each new list. */
    private class InboxListAdapter(delegates: List<AdapterDelegate<List<ListItem>>>) :
        ListDelegationAdapter<List<ListItem>>(*delegates.toTypedArray()) {

        override fun setItems(items: List<ListItem>?) {
            super.setItems(items)
            notifyDataSetChanged()
        }
    }

    companion object {
        private const val PAGING_THRESHOLD = 2
        private const val FADE_MS = 300L

        private fun defaultTypesOf(screen: INBOX_SCREEN): List<ProfileTypeConstants> = when (screen) {
            INBOX_SCREEN.inbox -> listOf(ProfileTypeConstants.received_inbox, ProfileTypeConstants.received_filtered_out)
            INBOX_SCREEN.requests -> listOf(ProfileTypeConstants.sent_all)
            INBOX_SCREEN.accepted -> listOf(ProfileTypeConstants.accepted)
            INBOX_SCREEN.deleted -> listOf(ProfileTypeConstants.deleted_all)
            INBOX_SCREEN.expiring -> listOf(ProfileTypeConstants.received_expiring)
        }
    }
}
