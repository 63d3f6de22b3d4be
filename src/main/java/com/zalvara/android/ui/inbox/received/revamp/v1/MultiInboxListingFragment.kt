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
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.databinding.LayoutInboxListingBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.domain.inbox.InboxTabPositionUseCase
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.tracking.metadata.TAB
import com.zalvara.android.ui.inbox.expiring.ExpiringInterestCase
import com.zalvara.android.ui.inbox.received.revamp.*
import com.zalvara.android.ui.inbox.received.revamp.delegates.*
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

/** A request listing ("inbox_screen") of the "profile_types": paged, refreshed, filtered. */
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
    var inboxScreen = INBOX_SCREEN.inbox
    var profileTypes = emptyList<ProfileTypeConstants>()

    /** Opens the quick response stack when no parent fragment can. */
    var switchToQrAction: () -> Unit = { (activity as? ICanSwitchToInboxQR)?.switchToQR() }

    val paginationState get() = viewModel.paginationState

    override fun getScreenID() = SCREEN.LISTING

    override fun getTabID() = when (inboxScreen) {
        INBOX_SCREEN.inbox, INBOX_SCREEN.expiring -> TAB.INVITATIONS
        INBOX_SCREEN.requests -> TAB.SENT
        INBOX_SCREEN.accepted -> TAB.ACCEPTED
        INBOX_SCREEN.deleted -> TAB.DELETED
    }

    override fun getProfileType() = profileTypes.firstOrNull()

    fun getInboxTabPositionUseCase() = tabPositionUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponentInjector.getComponent().inject(this)
        readArguments()
        viewModel = ViewModelProvider(this, viewModelFactory)[InboxListingViewModel::class.java]
    }

    open fun readArguments() {
        inboxScreen = INBOX_SCREEN.valueOf(arguments?.getString("inbox_screen") ?: inboxScreen.name)
        profileTypes = arguments?.getStringArrayList("profile_types").orEmpty().map { ProfileTypeConstants.valueOf(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutInboxListingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = object : ListDelegationAdapter<List<ListItem>>(*createAdapterDelegates().toTypedArray()) {
            override fun setItems(items: List<ListItem>?) {
                super.setItems(items)
                notifyDataSetChanged()
            }
        }
        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Also called after a layout, so a short list reads on.
                val last = layoutManager.findLastVisibleItemPosition()
                if (last != RecyclerView.NO_POSITION && last >= listAdapter.itemCount - 2 && !paginationState.isLoading()) {
                    loadNextPage()
                }
            }
        })
        binding.swRefresh.setOnRefreshListener { refreshList() }

        setupHeader()

        viewModel.list.observe(viewLifecycleOwner) { handleList(it) }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.events.collect { onEvent(it) }
        }
        viewModel.onAction(InboxListingAction.Load(profileTypes, inboxScreen, getHeaderMode() == InboxListingHeaderMode.enabled))
        layoutManager.scrollToPosition(viewModel.scrollPosition)
    }

    /** The enabled header mode puts the header in the list as its first row. */
    open fun setupHeader() {}

    open fun getHeaderMode() = InboxListingHeaderMode.enabled

    open fun createAdapterDelegates(): List<AdapterDelegate<List<ListItem>>> {
        val gender = GenderEnum.getEnum(preferenceHelper.getMemberInfo().gender)
        return listOf(
            ListItemDelegate.create(this, viewModel, getEventJourney(), this, inboxScreen),
            HeaderDelegate.create(viewModel),
            ProfileAdapterDelegate(),
            DefaultEmptyDelegate.create(),
            SwitcherDelegate.create {
                (parentFragment as? ICanSwitchToInboxQR)?.switchToQR() ?: switchToQrAction()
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
        if (!loading) binding.swRefresh.isRefreshing = false
        animateVisibility(binding.recyclerView, items.isNotEmpty())
        animateVisibility(binding.inboxShimmer.root, items.isEmpty())
        if (items.firstOrNull() is LoadingItem && !paginationState.isLoading()) loadNextPage()
    }

    /** Offers the filters as a plain single choice; the header is a list row, and V2 tells of reminders. */
    open fun onEvent(event: InboxListingEvent) {
        if (event !is InboxListingEvent.FilterEvent) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.listing_filters)
            .setSingleChoiceItems(event.filters.map { it.title }.toTypedArray(), event.filters.indexOf(event.selected)) { dialog, which ->
                dialog.dismiss()
                onRefineSelected(event.filters, which)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun onRefineSelected(filters: List<FilterItem>, index: Int) {
        filters.getOrNull(index)?.let { viewModel.onAction(InboxListingAction.Refine(it.profileType)) }
    }

    /** Fades [view] in, or out and then hides it. */
    fun animateVisibility(view: View, visible: Boolean) {
        view.animate().cancel()
        if (visible && view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(if (visible) 1f else 0f).setDuration(300).withEndAction {
            if (!visible) {
                view.visibility = View.INVISIBLE
                view.alpha = 1f
            }
        }
    }

    fun loadNextPage() = viewModel.onAction(InboxListingAction.LoadMore)

    fun retryLoad() = viewModel.onAction(InboxListingAction.Retry)

    override fun refreshList() = viewModel.onAction(InboxListingAction.Refresh(profileTypes))
}
