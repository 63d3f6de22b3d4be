/*
 * Shows one inbox listing (received, sent requests, deleted and so on) on top of the v1 listing
 * fragment, adding a header mode read from the arguments, refine bottom sheets and shimmer
 * placeholders. Data enters through handleList, which may append a loader row and then fades the
 * list in and the shimmer out. User actions leave through onEvent and the adapter delegates, which
 * call back into the shared view model. Navigation climbs from the parent fragment to the activity
 * and last to the main activity's container fragments. filterInInboxCase is injected in onCreate
 * and must be set before onCreateView, because updateShimmerGroups reads it there.
 */
package com.zalvara.android.ui.inbox.received.revamp.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bengalishaadi.android.R
import com.google.android.material.snackbar.Snackbar
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.databinding.LayoutInboxListingBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.model.relationship.ACTIONS
import com.zalvara.android.ui.custom.rangeSeekBar.toPx
import com.zalvara.android.ui.inbox.received.revamp.INBOX_SCREEN
import com.zalvara.android.ui.inbox.received.revamp.InboxListingAction
import com.zalvara.android.ui.inbox.received.revamp.InboxListingEvent
import com.zalvara.android.ui.inbox.received.revamp.delegates.DefaultEmptyDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.EmptyNavigationDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.EmptyStateDelegates
import com.zalvara.android.ui.inbox.received.revamp.delegates.GenderEmptyStateDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.GenderRetryDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.HeaderDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.ListItemDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.LoadingDelegate
import com.zalvara.android.ui.inbox.received.revamp.delegates.LoadingItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.SwitcherDelegate
import com.zalvara.android.ui.inbox.received.revamp.v1.MultiInboxListingFragment
import com.zalvara.android.ui.inbox.refine.DeletedRefineType
import com.zalvara.android.ui.inbox.refine.InboxDeletedRefineBottomSheet
import com.zalvara.android.ui.inbox.refine.InboxRefineBottomSheet
import com.zalvara.android.ui.inbox.refine.InboxSentRefineBottomSheet
import com.zalvara.android.ui.inbox.refine.SentRefineType
import com.zalvara.android.ui.inbox.stack.ICanRefreshList
import com.zalvara.android.ui.inbox.stack.IExtNavigationManager
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel
import com.zalvara.android.ui.inbox.trackings.InboxQROpenCloseTracking
import com.zalvara.android.ui.inbox.trackings.InboxReceivedFiltersTracking
import com.zalvara.android.ui.main.MainActivity
import com.zalvara.android.ui.matches.revamp.ProfileListContainerFragment
import com.zalvara.android.ui.matches.revamp.adapters.LoadMoreItem
import com.zalvara.android.ui.matches.revamp.adapters.ProfileAdapterDelegate
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.shared.list.ListItem
import com.zalvara.android.usecase.inbox.InboxFilterCase
import com.zalvara.android.utils.goToMyMatches
import com.zalvara.android.utils.constants.AppConstants
import com.zalvara.android.ui.inbox.received.switcher.ICanSwitchToInboxQR
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements ICanRefreshList so a container can reload it, and IExtNavigationManager so the
 * empty-state delegates can route through redirectTo and redirectToMatches.
 */
class MultiInboxListingFragmentV2 : MultiInboxListingFragment(), ICanRefreshList, IExtNavigationManager {
    /**
     * setupHeader acts on appbar, enabled and disabled; inline has no branch there, so in that
     * mode it only attaches the scroll listener.
     */
    enum class InboxListingHeaderMode {
        appbar,
        enabled,
        inline,
        disabled
    }
    /**
     * Set by AppComponentInjector in onCreate; it decides whether the refine sheets, the
     * navigation delegate and the filter shimmer groups are used.
     */
    @Inject
    lateinit var filterInInboxCase: InboxFilterCase

    /**
     * Stays enabled unless readArguments finds a different name under its key.
     */
    private var headerMode = InboxListingHeaderMode.enabled
    /**
     * Looked up once, on first access, and then reused, so binding must already hold the inflated
     * header when onEvent first touches it.
     */
    private val headingView by lazy {
        binding.headerbar.findViewById<TextView>(R.id.tv_heading)
    }
    private val filtersButton by lazy {
        binding.headerbar.findViewById<Button>(R.id.btn_filters)
    }
    private val filterIndicator by lazy {
        binding.headerbar.findViewById<ImageView>(R.id.img_filter_indicator)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes after super.onCreate and before onCreateView, where updateShimmerGroups
        // first reads the injected case.
        AppComponentInjector.getComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutInboxListingBinding.inflate(inflater, container, false)
        binding.contentLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.swRefresh.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        // Runs after binding is assigned because it touches binding.inboxShimmer; the shimmer
        // stays visible until handleList hides it.
        updateShimmerGroups()
        // Tells the RecyclerView that adapter changes don't change its own size, so item updates
        // skip a full relayout of the list.
        binding.recyclerView.setHasFixedSize(true)
        return binding.root
    }

    override fun readArguments() {
        super.readArguments()
        // A missing key, or null arguments through the elvis, gives enabled; a stored string that
        // is not an exact constant name makes valueOf throw IllegalArgumentException.
        headerMode = InboxListingHeaderMode.valueOf(arguments?.getString("inbox_enable_stickey_headers",InboxListingHeaderMode.enabled.name) ?: InboxListingHeaderMode.enabled.name)
    }

    /**
     * Only enabled keeps the base header; appbar wires the custom header bar and disabled hides
     * it.
     */
    override fun setupHeader() {
        if (headerMode == InboxListingHeaderMode.enabled) {
            super.setupHeader()
        }
        if (headerMode == InboxListingHeaderMode.appbar) {
            binding.headerbar.visibility = View.VISIBLE
            // The QR switcher button is shown only when received_inbox is among the profile types,
            // though its click listener is set in every appbar case.
            if (profileTypes.contains(ProfileTypeConstants.received_inbox)) {
                binding.headerbar.findViewById<View>(R.id.btn_switcher).visibility = View.VISIBLE
            }
            filtersButton.setOnClickListener {
                viewModel.onAction(InboxListingAction.Open)
            }
            // When the parent is not an ICanSwitchToInboxQR, the safe cast gives null and
            // switchToQrAction runs instead; the open is tracked either way.
            binding.headerbar.findViewById<Button>(R.id.btn_switcher).setOnClickListener {
                (parentFragment as? ICanSwitchToInboxQR)?.switchToQR() ?: switchToQrAction.invoke()
                qrOpenCloseTracking.track(InboxQROpenCloseTracking.Events.opened)
            }
        }
        if (headerMode == InboxListingHeaderMode.disabled) {
            binding.headerbar.visibility = View.GONE
        }
        // Attached on every call whatever the mode, so each call adds one more listener.
        attachScrollListener()
    }

    override fun createAdapterDelegates(): List<AdapterDelegate<List<ListItem>>> {
        val gender = preferenceHelper.getMemberInfo().gender
        // AdapterDelegates picks the first delegate in this order whose view-type check accepts an
        // item, so the order matters when two delegates could match. gender is read once here, but
        // GenderRetryDelegate reads the preference again.
        return listOf(
            ListItemDelegate.create(this, viewModel, getEventJourney(), this, inboxScreen),
            HeaderDelegate.create(viewModel = viewModel),
            ProfileAdapterDelegate(),
            createNavigationDelegate(),
            SwitcherDelegate.create {
                (parentFragment as? ICanSwitchToInboxQR)?.switchToQR() ?: switchToQrAction.invoke()
                qrOpenCloseTracking.track(InboxQROpenCloseTracking.Events.opened)
            },
            EmptyStateDelegates.create(inboxScreen) {
                // An empty state on the expiring list needs room at the bottom, so the padding is
                // recomputed whenever the empty-state delegate calls back.
                applyRecyclerPadding()
            },
            GenderEmptyStateDelegate.create(GenderEnum.getEnum(gender)) {
                retryLoad()
            },
            LoadingDelegate.create(),
            GenderRetryDelegate.create(GenderEnum.getEnum(preferenceHelper.getMemberInfo().gender)) { retryLoad() },
        )
    }

    /**
     * Lets the base fragment match its behaviour to the mode chosen in readArguments.
     */
    override fun getHeaderMode(): InboxListingHeaderMode {
        return headerMode
    }

    /**
     * Keeps start, top and end padding and replaces only the bottom value, so repeated calls don't
     * pile up.
     */
    private fun applyRecyclerPadding() {
        binding.recyclerView.setPadding(
            binding.recyclerView.paddingStart,
            binding.recyclerView.paddingTop,
            binding.recyclerView.paddingEnd,
            computeExpiringPadding()
        )
    }

    /**
     * Handles the header, filter, shimmer and action events itself and passes every other event to
     * the base class.
     */
    override fun onEvent(event: InboxListingEvent) {
        if(event is InboxListingEvent.HeaderEvent){
            headingView.text = event.title
            filtersButton.visibility = if (event.showFilters) View.VISIBLE else View.GONE
            filterIndicator.visibility = if (event.showIndicator) View.VISIBLE else View.GONE
            // The button can be shown but disabled, which leaves the header in place while
            // blocking the refine sheet.
            filtersButton.isEnabled = event.filtersEnabled
        }else if(event is InboxListingEvent.FilterEvent){
            // With the refine sheet switched off, filter events go to the base handling unchanged.
            if(filterInInboxCase.isRefineSheetEnabled()){
                when(inboxScreen){
                    INBOX_SCREEN.inbox -> {
                        // name marks the current choice in the sheet; items follow the order of
                        // event.filters.
                        val (name,items) = refineTypesFilter(event)
                        val dialog = InboxRefineBottomSheet.newInstance(
                            name,
                            items
                        )
                        // The sheet returns a RefineType, which refineTracking turns into an index
                        // into event.filters plus a tracking event.
                        dialog.refineListener = {
                            val (index,trackingEvent) = refineTracking(it)
                            onRefineSelected(event.filters,index)
                            receivedFiltersTracking.track(trackingEvent)
                        }
                        dialog.onCancelListener = {
                            receivedFiltersTracking.track(InboxReceivedFiltersTracking.Events.dismissed_received_list)
                        }
                        // Back presses and outside taps don't dismiss the sheet, so it closes only
                        // through its own controls and their listeners.
                        dialog.isCancelable = false
                        receivedFiltersTracking.track(InboxReceivedFiltersTracking.Events.opened_received_list)
                        // Each screen has its own tag, so the three sheets are told apart in
                        // childFragmentManager.
                        dialog.show(childFragmentManager, "refine_bottomsheet")
                    }
                    INBOX_SCREEN.requests -> {
                        // The requests screen uses the sent sheet, which gets the member's gender
                        // rather than a list of types.
                        val name = sentRefineTypeName(event)
                        val dialog = InboxSentRefineBottomSheet.newInstance(
                            name,
                            preferenceHelper.getMemberInfo().gender
                        )
                        dialog.refineListener = {
                            val (index,trackingEvent) = sentRefineTracking(it)
                            onRefineSelected(event.filters,index)
                            receivedFiltersTracking.track(trackingEvent)
                        }
                        dialog.onCancelListener = {
                            receivedFiltersTracking.track(InboxReceivedFiltersTracking.Events.dismissed_sent_list)
                        }
                        dialog.isCancelable = false
                        receivedFiltersTracking.track(InboxReceivedFiltersTracking.Events.opened_sent_list)
                        dialog.show(childFragmentManager, "sent_refine_bottomsheet")
                    }
                    INBOX_SCREEN.deleted -> {
                        val name = deletedRefineTypeName(event)
                        val dialog = InboxDeletedRefineBottomSheet.newInstance(
                            name,
                            preferenceHelper.getMemberInfo().gender
                        )
                        // The deleted sheet uses a separate pair of listeners; onConfirmListener
                        // is tracked as the dismissal of the deleted list.
                        dialog.onRefineSelectedListener = {
                            val (index,trackingEvent) = deletedRefineTracking(it)
                            onRefineSelected(event.filters,index)
                            receivedFiltersTracking.track(trackingEvent)
                        }
                        dialog.onConfirmListener = {
                            receivedFiltersTracking.track(InboxReceivedFiltersTracking.Events.dismissed_deleted_list)
                        }
                        dialog.isCancelable = false
                        receivedFiltersTracking.track(InboxReceivedFiltersTracking.Events.opened_deleted_list)
                        dialog.show(childFragmentManager, "deleted_refine_bottomsheet")
                    }else->{
                    // Screens other than inbox, requests and deleted keep the base handling of the
                    // filter event.
                    super.onEvent(event)
                }
                }
            }else{
                super.onEvent(event)
            }
        }else if(event == InboxListingEvent.Shimmer){
            // Shows the placeholders again, using the same group choice as on first creation.
            updateShimmerGroups()
        } else if (event is InboxListingEvent.ActionEvent){
            // Only a REMIND action gets the reminder-sent text; the snackbar is anchored to
            // binding.root.
            val message = if (ACTIONS.REMIND == event.action) {
                getString(R.string.snackbar_reminder_sent)
            } else ""
            Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
        } else{
            super.onEvent(event)
        }
    }

    /**
     * With filter-in-inbox on, empty states get navigation targets; otherwise a plain empty
     * delegate is used.
     */
    private fun createNavigationDelegate() : AdapterDelegate<List<ListItem>>{
        return if (filterInInboxCase.isFilterInInboxEnabled()) {
            EmptyNavigationDelegate.create { type ->
                val subTab = mapStatusToSubTab(type)
                // Statuses that map to a sub-tab switch tabs; NAVIGATE_TO_MATCHES has no sub-tab
                // and opens matches; any other status does nothing.
                if (subTab != null) {
                    redirectTo(subTab)
                } else if (type == InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_MATCHES) {
                    redirectToMatches()
                }
            }
        }else{
            DefaultEmptyDelegate.create()
        }
    }

    /**
     * For example, NAVIGATE_TO_SENT gives REQUEST; every status not listed gives null.
     */
    private fun mapStatusToSubTab(status:InboxEmptyNavigationUseCase.Status) : AppConstants.REQUEST_SUB_TABS? {
        return when(status){
            InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_INBOX -> AppConstants.REQUEST_SUB_TABS.INBOX
            InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_SENT -> AppConstants.REQUEST_SUB_TABS.REQUEST
            InboxEmptyNavigationUseCase.Status.NAVIGATE_TO_ACCEPTED -> AppConstants.REQUEST_SUB_TABS.ACCEPTED
            else -> null
        }
    }

    override fun refreshList() {
        // Reloads with the current profileTypes, so the same filtered view comes back.
        viewModel.onAction(InboxListingAction.Refresh(profileTypes))
    }

    /**
     * Maps each filter's profile type in order and turns unknown types into all; for example,
     * filters [received_all, received_expiring] give [all, expiring].
     */
    private fun refineTypesFilter(event:InboxListingEvent.FilterEvent) : Pair<String,List<StackInboxViewModel.RefineType>> {
        return Pair(refineTypeName(event),event.filters.map {
            when(it.profileType){
                ProfileTypeConstants.received_premium -> StackInboxViewModel.RefineType.premium
                ProfileTypeConstants.received_preferred -> StackInboxViewModel.RefineType.preferred
                ProfileTypeConstants.received_all -> StackInboxViewModel.RefineType.all
                ProfileTypeConstants.received_filtered -> StackInboxViewModel.RefineType.filtered
                ProfileTypeConstants.received_expiring -> StackInboxViewModel.RefineType.expiring
                else -> StackInboxViewModel.RefineType.all
            }
        })
    }

    private fun refineTypeName(event: InboxListingEvent.FilterEvent): String {
        // A null selection or an unknown type gives "all", so the sheet always has a choice
        // marked.
        return when (event.selected?.profileType) {
            ProfileTypeConstants.received_premium -> StackInboxViewModel.RefineType.premium.name
            ProfileTypeConstants.received_preferred -> StackInboxViewModel.RefineType.preferred.name
            ProfileTypeConstants.received_all -> StackInboxViewModel.RefineType.all.name
            ProfileTypeConstants.received_filtered -> StackInboxViewModel.RefineType.filtered.name
            ProfileTypeConstants.received_expiring -> StackInboxViewModel.RefineType.expiring.name
            else -> StackInboxViewModel.RefineType.all.name
        }
    }

    /**
     * The returned index goes to onRefineSelected together with event.filters, so each type maps to
     * its place there.
     */
    private fun refineTracking(type: StackInboxViewModel.RefineType): Pair<Int, InboxReceivedFiltersTracking.Events> {
        return when (type) {
            StackInboxViewModel.RefineType.all -> Pair(0, InboxReceivedFiltersTracking.Events.all)
            StackInboxViewModel.RefineType.premium -> Pair(1, InboxReceivedFiltersTracking.Events.premium)
            // The indices run all 0, premium 1, preferred 2, expiring 3 and filtered 4, so
            // choosing expiring calls onRefineSelected(event.filters, 3), the fourth entry.
            StackInboxViewModel.RefineType.filtered -> Pair(4, InboxReceivedFiltersTracking.Events.filtred_out)
            StackInboxViewModel.RefineType.preferred -> Pair(2, InboxReceivedFiltersTracking.Events.matching_preference)
            StackInboxViewModel.RefineType.expiring -> Pair(3, InboxReceivedFiltersTracking.Events.expiring)
            else -> Pair(0, InboxReceivedFiltersTracking.Events.all)
        }
    }

    private fun sentRefineTypeName(event: InboxListingEvent.FilterEvent): String {
        // A null selection or any type other than sent_viewed and sent_not_viewed gives "all".
        return when (event.selected?.profileType) {
            ProfileTypeConstants.sent_all -> SentRefineType.all.name
            ProfileTypeConstants.sent_not_viewed -> SentRefineType.not_viewed.name
            ProfileTypeConstants.sent_viewed -> SentRefineType.viewed.name
            else -> SentRefineType.all.name
        }
    }

    private fun sentRefineTracking(type: SentRefineType): Pair<Int, InboxReceivedFiltersTracking.Events> {
        // The when has no else, so a new SentRefineType constant won't compile until it gets an
        // index here. The indices are all 0, viewed 1 and not_viewed 2.
        return when (type) {
            SentRefineType.all -> Pair(0, InboxReceivedFiltersTracking.Events.all_sent_list)
            SentRefineType.viewed -> Pair(1, InboxReceivedFiltersTracking.Events.viewed_sent_list)
            SentRefineType.not_viewed -> Pair(2, InboxReceivedFiltersTracking.Events.not_viewed_sent_list)
        }
    }

    private fun deletedRefineTypeName(event: InboxListingEvent.FilterEvent): String {
        // Each deleted profile type maps to its own sheet constant, for example
        // deleted_declined_by_them to decline_by_them; anything else gives all.
        return when (event.selected?.profileType) {
            ProfileTypeConstants.deleted_all -> DeletedRefineType.all.name
            ProfileTypeConstants.deleted_deleted -> DeletedRefineType.deleted.name
            ProfileTypeConstants.deleted_declined_by_them -> DeletedRefineType.decline_by_them.name
            ProfileTypeConstants.deleted_declined_by_me -> DeletedRefineType.decline_by_me.name
            else -> DeletedRefineType.all.name
        }
    }

    private fun deletedRefineTracking(type: DeletedRefineType): Pair<Int, InboxReceivedFiltersTracking.Events> {
        // Indices: all 0, decline_by_me 1, decline_by_them 2, deleted 3, passed with event.filters
        // to onRefineSelected.
        return when (type) {
            DeletedRefineType.all -> Pair(0, InboxReceivedFiltersTracking.Events.all_deleted_list)
            DeletedRefineType.decline_by_me -> Pair(1, InboxReceivedFiltersTracking.Events.declined_by_me_deleted_list)
            DeletedRefineType.decline_by_them -> Pair(2, InboxReceivedFiltersTracking.Events.declined_by_him_her_deleted_list)
            DeletedRefineType.deleted -> Pair(3, InboxReceivedFiltersTracking.Events.deleted_deleted_list)
        }
    }

    override fun handleList(list: Resource<List<ListItem>>) {
        val status = list.status
        // While more items are loading, a loader item is appended to the current list
        val pureList =
            if (status == Status.LOADING && (list.data?.isNotEmpty() == true)) {
                list.data?.plus(LoadMoreItem)
            } else {
                list.data
            }

        listAdapter.setItems(pureList)
        // With nothing to show, the list fades out and the shimmer comes back in place of an empty
        // screen.
        if (pureList.isNullOrEmpty()){
            animateVisibility(binding.recyclerView, false)
            updateShimmerGroups()
        }else{
            // Runs in the fragment's lifecycleScope: about 1 s later the refresh spinner stops and
            // the list fades in, and about 2.5 s after the start the shimmer fades out.
            lifecycleScope.launch {
                delay(1000L)
                if (binding.swRefresh.isRefreshing) binding.swRefresh.isRefreshing = false
                animateVisibility(binding.recyclerView, true)
                delay(1500)
                hideShimmer()
            }
            // A list that starts with a LoadingItem asks for the next page; the early return skips
            // this when a page is already loading, and it is the last step either way.
            if(pureList.first() is LoadingItem ){
                if(paginationState.isLoading()) return
                loadNextPage()
            }
        }
    }

    private fun hideShimmer() {
        // Fades the whole shimmer container out, undoing the VISIBLE set in updateShimmerGroups.
        animateVisibility(binding.inboxShimmer.root, false)
    }

    private fun updateShimmerGroups(){
        // With the flag off the groups keep their layout visibility and only the root is shown.
        // INVISIBLE rather than GONE keeps each hidden group's space in the layout.
        if(filterInInboxCase.isFilterInInboxEnabled()){
            binding.inboxShimmer.shimmerGroup1.visibility = View.INVISIBLE
            when (inboxScreen) {
                // The expiring screen shows shimmerGroup2Filter; every other screen shows
                // shimmerGroup3Filter.
                INBOX_SCREEN.expiring -> {
                    binding.inboxShimmer.shimmerGroup2Filter.visibility = View.VISIBLE
                    binding.inboxShimmer.shimmerGroup3Filter.visibility = View.INVISIBLE
                }
                else -> {
                    binding.inboxShimmer.shimmerGroup2Filter.visibility = View.INVISIBLE
                    binding.inboxShimmer.shimmerGroup3Filter.visibility = View.VISIBLE
                }
            }
        }
        binding.inboxShimmer.root.visibility = View.VISIBLE
    }

    override fun redirectTo(subTab: AppConstants.REQUEST_SUB_TABS) {
        // Passes the request to the first handler found: the parent fragment, then the activity,
        // then the main activity's container fragments.
        if (parentFragment is IExtNavigationManager) {
            (parentFragment as IExtNavigationManager).redirectTo(subTab)
        } else if (activity is IExtNavigationManager) {
            (activity as IExtNavigationManager).redirectTo(subTab)
        } else if(requireContext() is MainActivity) {
            // requireContext throws when the fragment is detached, so this branch runs only while
            // it is attached.
            val fm = (requireContext() as MainActivity).supportFragmentManager
            // Every ProfileListContainerFragment in the activity's fragment manager is moved to
            // the tab for this sub-tab.
            for (fragment in fm.fragments) {
                // isTabSupported is checked before getTabPosition, so sub-tabs that have no tab position
                // are ignored.
                if (fragment is ProfileListContainerFragment && getInboxTabPositionUseCase().isTabSupported(subTab)) {
                    fragment.setTabPosition(getInboxTabPositionUseCase().getTabPosition(subTab))
                }
            }
        }
    }

    override fun redirectToMatches() {
        // Uses the same order as redirectTo, falling back to goToMyMatches on the context.
        if (parentFragment is IExtNavigationManager) {
            (parentFragment as IExtNavigationManager).redirectToMatches()
        } else if (activity is IExtNavigationManager) {
            (activity as IExtNavigationManager).redirectToMatches()
        } else {
            requireContext().goToMyMatches()
        }
    }

    fun computeExpiringPadding(): Int {
        // Returns 120 passed through toPx only when the expiring feature is on and
        // received_expiring is among the profile types; otherwise 0.
        return if (expiringFeatureCase.isEnabled() && profileTypes.contains(ProfileTypeConstants.received_expiring)) 120.toPx(requireContext()) else 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun attachScrollListener() {
        // Reports the first visible adapter position to the view model while the user drags or the
        // list settles, not when it comes to rest.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Calculate the first visible item position
                    val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val firstVisibleView = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(firstVisibleItemPosition)
                    // findViewByPosition returns null for an empty list, where the position is
                    // NO_POSITION, so nothing is sent then.
                    if (firstVisibleView != null) {
                        val position = recyclerView.getChildAdapterPosition(firstVisibleView)
                        viewModel.onAction(InboxListingAction.ScrollPosition(position))
                    }
                }
            }
        })
    }
}
