/*
 * Drives a swipeable inbox stack. It keeps a queue of listing sources and collects the paginated
 * resource of the source at the head. It turns each resource into StackInboxViewState events on
 * one shared flow. Position changes and blocked cards go through the pager checker, which chooses
 * between loading another page and switching source. When the default inbox runs out, the stack
 * can move on to the filtered-out listing or post an empty state. Refine actions replace the queue
 * with a single source, and cancelling refine restores the two default sources.
 */
package com.zalvara.android.ui.inbox.stack

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope

import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.preference.IPreferenceHelper
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.usecase.inbox.InboxFilterCase
import com.zalvara.android.repo.counts.CountRepo
import com.zalvara.android.repo.profile.data.PaginatedList
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions.BlockedAction
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions.CancelRefineAction
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions.OpenFilterAction
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions.Refine
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions.ShownTooltipForSwitcher
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.Actions.StackDemoFinishedAction
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.RefineType.all
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.RefineType.expiring
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.RefineType.filtered
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.RefineType.preferred
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel.RefineType.premium
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.CheckingFilteredOut
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.CountChangeState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.EmptyProfileList
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.EmptyProfileListNow
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ErrorState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ExhaustedRefineCase
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.HideHeader
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.HideShimmer
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.LoadProfileState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.LoadingState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ShowFilters
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ShowHeader
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ShowShimmer
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ShowStackDemo
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ShowTooltipForSwitcher
import com.zalvara.android.ui.inbox.stack.accepts.IAcceptedProfiles
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_expiring
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_filtered_out
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_inbox
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_matching
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.received_premium
import com.zalvara.android.ui.profile.detail.PagerShouldLoadChecker
import com.zalvara.android.ui.profile.itsamatch.ExperimentBucket
import com.zalvara.android.ui.profile.itsamatch.ItsAMatchUseCase

import java.util.ArrayDeque
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class StackInboxViewModel @Inject constructor(
    private val experimentBucket: ExperimentBucket,
    private val acceptProfileUseCase: IAcceptedProfiles.UseCase,
    private val pagerShouldLoadChecker: PagerShouldLoadChecker,
    private val stackRepo: IStackInbox.Repo,
    private val emptyCaseNavigationUsecase: InboxEmptyNavigationUseCase,
    val countRepo: CountRepo,
    private val itsAMatchUseCase: ItsAMatchUseCase,
    private val preference: IPreferenceHelper,
    private val inboxFiltersCase: InboxFilterCase
) : ViewModel(), IStackInbox.Actions {

    private val TAG = StackInboxViewModel::class.simpleName
    /**
     * The head of this queue is the source being shown. By default it holds received_inbox
     * followed by received_filtered_out, so popping the head moves the stack to the filtered-out
     * listing.
     */
    private val listingsPendingToBeLoaded = ArrayDeque<ProfileTypeConstants>()

    private var externalEvent: IStackInbox.IStackEventListener? = null

    /**
     * These flags last only for this view model instance; the preference helper decides whether
     * the demo or tooltip is wanted at all.
     */
    private var mStackDemoChecked: Boolean = false
    private var mStackFilterTooltipCheck: Boolean = false

    private val defaultRefineTypes by lazy { listOf(all, premium, filtered, preferred, expiring) }
    /**
     * The index of the card on top of the stack; the header count is the total item count minus
     * this index.
     */
    private var currentStackPosition = 0
    private var isRefineEnabled = false

    /**
     * Created with no replay or buffer, so emit suspends until subscribers take the event, and
     * events sent while nobody subscribes are lost.
     */
    private val _state: MutableSharedFlow<StackInboxViewState> = MutableSharedFlow()

    /**
     * Holds the coroutine that collects the current source; onQuery cancels it before starting a
     * new one, so only one source feeds the state at a time.
     */
    private var mJob: Job? = null


    /**
     * Pops the head (normally received_inbox) and restarts collection on the next source;
     * ArrayDeque.pop throws if the queue is empty.
     */
    internal fun pointSourcesToFilteredOut() {
        listingsPendingToBeLoaded.pop()
        pagerShouldLoadChecker.onLoadRequested()
        onQuery()
    }


    init {
        applyDefaultListings(listingsPendingToBeLoaded = listingsPendingToBeLoaded)
        pagerShouldLoadChecker.setPageThreshold(5)
    }

    private fun applyDefaultListings(listingsPendingToBeLoaded: ArrayDeque<ProfileTypeConstants>) {
        listingsPendingToBeLoaded.add(received_inbox)
        listingsPendingToBeLoaded.add(received_filtered_out)
    }

    private var allowFilteredOutProfiles: Boolean = false

    override fun setExternalEventListener(eventListener: IStackInbox.IStackEventListener) {
        this.externalEvent = eventListener
    }

    /**
     * Maps each refine option to its listing; toRefineOption is the reverse mapping.
     */
    private fun getProfileTypeByRefine(type: RefineType): ProfileTypeConstants {
        return when (type) {
            all -> received_inbox
            premium -> received_premium
            filtered -> received_filtered_out
            preferred -> received_matching
            expiring -> received_expiring
        }
    }

    fun getExperimentBucket() = experimentBucket

    override fun declineAcceptedProfile(profileId: String) {
        acceptProfileUseCase.declineAcceptedProfile(profileId)
    }

    /**
     * In bucket B the use case is told about the accept as well. The repo call runs in a
     * coroutine, while the celebration check for free users starts right away, so it does not wait
     * for the accept to finish.
     */
    override fun acceptProfile(input: IStackInbox.InputsForProfileActionV2) {
        if (experimentBucket == ExperimentBucket.B) {
            acceptProfileUseCase.acceptProfileInvitation(input.profileId)
        }

        viewModelScope.launch {
            stackRepo.acceptProfile(input)
            postCountChanged()
        }
        if (!isCurrentUserPremium()) {
            checkAndFireAcceptCelebrationFree(input)
        }
    }

    override fun declineProfile(input: IStackInbox.InputsForProfileActionV2) {
        viewModelScope.launch {
            // Any exception from the repo is swallowed, so the header count is still re-posted
            // after a failed decline.
            try {
                stackRepo.declineProfile(input)
            } catch (e: Exception) {

            }
            postCountChanged()
        }
    }

    /**
     * The checker is updated first so that the count and the load-or-switch decision both use the
     * new position.
     */
    fun setCurrentPosition(position: Int) {
        viewModelScope.launch {
            pagerShouldLoadChecker.onPositionChanged(position)
            setCurrentStackPosition(position)
            postCountChanged()
            checkForUpdate()
        }
    }

    /**
     * For example, with 20 total items and position 5 the header shows 15.
     */
    override fun getHeaderCount(): Int = pagerShouldLoadChecker.totalItems() - currentStackPosition
    override fun isCurrentUserPremium(): Boolean = stackRepo.isCurrentUserPremium()

    fun getCurrentStackPosition() = currentStackPosition

    fun setCurrentStackPosition(currentPosition: Int) {
        currentStackPosition = currentPosition
    }

    override fun start() {
        currentStackPosition = 0
        viewModelScope.launch {
            onQuery()
        }
    }

    /**
     * If the queue is empty, nothing is collected and the job ends at once. Each resource reaches
     * the checker before onDataUpdate, so the counts derived from it already include the new data.
     */
    private fun getJob() = viewModelScope.launch {
        listingsPendingToBeLoaded.peek()?.let {
            stackRepo.getProfilesPaginated(it, true).asFlow().collect { resource ->
                pagerShouldLoadChecker.onDataLoaded(resource)
                onDataUpdate(_state, resource, it)
            }
        }
    }

    internal fun onQuery() {
        mJob?.cancel()
        mJob = getJob()
    }

    internal suspend fun onDataUpdate(
        actionsChannel: MutableSharedFlow<StackInboxViewState>,
        resource: Resource<PaginatedList<String>>,
        typeConstants: ProfileTypeConstants
    ) {
        // A SUCCESS with null data only writes a log entry and sends no state.
        when (resource.status) {
            Status.LOADING -> {
                send(actionsChannel, LoadingState)
            }

            Status.SUCCESS -> {
                resource.data?.let {
                    // An empty result in refine mode is handed to switchSource in a separate
                    // coroutine. Without refine, the empty list is shown with the filter button
                    // disabled.
                    if (it.totalItemsAvailable == 0) {
                        if (isRefineEnabled) viewModelScope.launch { switchSource() }
                        else {
                            send(actionsChannel, EmptyProfileList(emptyCaseNavigationUsecase.getNavigationStatus()))
                            send(
                                actionsChannel, CountChangeState(
                                    count = getHeaderCount(),
                                    refineType = getRefineType(), isRefineEnabled = isRefineEnabled, enableFilterButton = false
                                )
                            )
                            send(actionsChannel, HideShimmer)
                            send(actionsChannel, ShowHeader)
                        }
                    } else {
                        send(actionsChannel,
                            LoadProfileState(it.data, it.totalItemsAvailable, "", typeConstants)
                        )
                        // Collection of this source is suspended during the delay, so the next
                        // resource from the flow waits as well.
                        delay(1000)
                        send(actionsChannel, ShowHeader)
                        postCountChanged()
                        send(actionsChannel, HideShimmer)
                        // The stack demo is shown only once; otherwise fall through to the filter tooltip
                        if (preference.shouldShowInboxAnimation() && !mStackDemoChecked) {
                            mStackDemoChecked = true
                            delay(1000)
                            send(actionsChannel, ShowStackDemo)
                        } else {
                            // The flag is also set when no demo is wanted, so later loads go
                            // straight to the tooltip check.
                            mStackDemoChecked = true
                            attemptToShowFilterTooltip()
                        }
                    }
                } ?: Log.d("FLOW", "Data Null")
            }

            // Both ERROR and EMPTY surface the resource message through the same error state.
            Status.ERROR,
            Status.EMPTY -> send(actionsChannel, ErrorState(resource.message))
        }
    }

    enum class RefineType {
        all,
        premium,
        filtered,
        preferred,
        expiring
    }

    /**
     * received_inbox and any constant not listed here map to all.
     */
    internal fun ProfileTypeConstants.toRefineOption(): RefineType = when (this) {
        received_premium -> premium
        received_matching -> preferred
        received_expiring -> expiring
        received_filtered_out -> filtered
        else -> all
    }
    /**
     * Always true, so every count update through postCountChanged enables the filter button.
     */
    fun getEnabledStateForFilterButton() = true
    /**
     * Falls back to received_inbox when the queue is empty, for example after an exhausted refine
     * source has been popped.
     */
    internal fun getCurrentListingType(): ProfileTypeConstants = listingsPendingToBeLoaded.peek() ?: received_inbox
    private fun getRefineType() = getCurrentListingType().toRefineOption()
    /**
     * True after the stack has moved to filtered-out profiles outside refine mode; Refine is then
     * ignored and the filter sheet offers only the filtered option.
     */
    private fun hasFilteredOutRequestOnly() = !isRefineEnabled && received_filtered_out == getCurrentListingType()

    private fun checkAndFireAcceptCelebrationFree(input: IStackInbox.InputsForProfileActionV2) {
        if (itsAMatchUseCase.shouldShowCelebration()) {
            viewModelScope.launch {
                // Only the first value of the returned pair is used; null data or an unset
                // listener means no celebration.
                itsAMatchUseCase.getCelebrationData(input.profileId)?.first?.let {
                    externalEvent?.showAcceptCelebrationFree(it)
                }
            }
        }
    }

    /**
     * The tooltip needs filters to be enabled, the preference to still allow it, and no
     * ShownTooltipForSwitcher action yet in this instance.
     */
    private suspend fun attemptToShowFilterTooltip() {
        if (!inboxFiltersCase.isEnabled()) return
        if (preference.shouldShowTooltipForSwitcher() && !mStackFilterTooltipCheck) send(_state, ShowTooltipForSwitcher)
    }

    /**
     * Asks the repo for the next page of the head source, after marking a load as requested in the
     * checker.
     */
    private fun loadMore() {
        pagerShouldLoadChecker.onLoadRequested()
        stackRepo.loadMore(getCurrentListingType())
    }

    /**
     * postCountChanged posts the current count first. The zero-count state that follows, sent only
     * while a source is queued, overrides it with the filter button disabled.
     */
    internal suspend fun postEmptyState() {
        if (inboxFiltersCase.isEnabled()) {
            send(_state, ShowHeader)
        } else send(_state, HideHeader)
        postCountChanged()
        send(_state, HideShimmer)
        listingsPendingToBeLoaded.peek()?.let {
            send(_state, CountChangeState(count = 0, refineType = it.toRefineOption(), isRefineEnabled = false, enableFilterButton = false))
        }
        send(_state, EmptyProfileListNow(emptyCaseNavigationUsecase.getNavigationStatus()))
    }


    private suspend fun switchSource() {
        // Acts only when the position exactly equals the total; with 10 items that means position
        // 10, and any other value does nothing.
        if (currentStackPosition == pagerShouldLoadChecker.totalItems()) {
            if (isRefineEnabled) {
                // In refine mode the queue holds only the refine source, so this pop empties it
                // and the listing type falls back to received_inbox.
                val type = listingsPendingToBeLoaded.pop().toRefineOption()
                send(_state, ExhaustedRefineCase(type))
            } else if (allowFilteredOutProfiles && listingsPendingToBeLoaded.size >= 2 && stackRepo.getFilteredOutCount().count >= 1) {//switch to filtered out
                switchToFilterOutListing()
            } else {
                postEmptyState()
            }
        }
    }

    /**
     * Shows the checking state, resets the position and waits two seconds before switching the
     * source. It then posts the count for the new head, falling back to the header count when the
     * result has no entry; a null result posts no count.
     */
    internal suspend fun switchToFilterOutListing() {
        send(_state, CheckingFilteredOut)
        resetCurrentStackPosition()
        delay(2000)
        pointSourcesToFilteredOut()
        countRepo.getCounts(listOf(listingsPendingToBeLoaded.peek()))?.let { result ->
            val value = result.get(listingsPendingToBeLoaded.peek())?.count ?: getHeaderCount()
            send(_state, CountChangeState(value, getRefineType(), isRefineEnabled, getEnabledStateForFilterButton()))
        }
    }

    private fun resetCurrentStackPosition() {
        currentStackPosition = 0
    }

    internal suspend fun postCountChanged() {
        send(_state, CountChangeState(getHeaderCount(), getRefineType(), isRefineEnabled, getEnabledStateForFilterButton()))
    }

    /**
     * Reaching the end takes priority over loading more; switchSource still does nothing unless
     * the position matches the total.
     */
    internal suspend fun checkForUpdate() {
        if (pagerShouldLoadChecker.isEndReached()) {
            switchSource()
        } else if (pagerShouldLoadChecker.shouldLoadMore()) {
            loadMore()
        }
    }

    @JvmName("defaultRefineTypeList")
    private fun getDefaultRefineTypes(): List<RefineType> = defaultRefineTypes

    /**
     * Loads any listing without touching the queue, the checker, the job or the state flow.
     */
    fun getData(profileTypeConstants: ProfileTypeConstants): Flow<Resource<PaginatedList<String>>> =
        stackRepo.getProfilesPaginated(profileTypeConstants, true).asFlow()

    /**
     * Each action runs in its own coroutine, so actions sent close together may overlap at their
     * suspension points.
     */
    fun setAction(action: Actions) {
        viewModelScope.launch {
            when (action) {
                is BlockedAction -> {
                    // A blocked card counts as passed, so the position advances just as it does
                    // after a swipe.
                    currentStackPosition++
                    if (getCurrentStackPosition() >= pagerShouldLoadChecker.totalItems()) {
                        switchSource()
                        return@launch
                    } else if (pagerShouldLoadChecker.shouldLoadMore()) {
                        loadMore()
                    }
                }
                is Refine -> {
                    // Choosing all is treated as cancelling refine; the nested call launches its
                    // own coroutine.
                    if (RefineType.all == action.type) return@launch setAction(CancelRefineAction)
                    if (hasFilteredOutRequestOnly()) return@launch
                    send(_state, HideHeader)
                    send(_state, ShowShimmer)
                    isRefineEnabled = true
                    // The queue is reduced to the one refine source and the position reset before
                    // onQuery cancels the old collection.
                    listingsPendingToBeLoaded.clear()
                    resetCurrentStackPosition()
                    listingsPendingToBeLoaded.add(getProfileTypeByRefine(action.type))
                    onQuery()
                }
                is CancelRefineAction -> {
                    // Restores inbox then filtered-out and reloads from the inbox. The count is
                    // posted at once from position 0, before the new data arrives.
                    isRefineEnabled = false
                    listingsPendingToBeLoaded.clear()
                    applyDefaultListings(listingsPendingToBeLoaded = listingsPendingToBeLoaded)
                    start()
                    postCountChanged()
                }
                is StackDemoFinishedAction -> {
                    // Stored in preferences, so the demo is not shown again after this point.
                    preference.setShouldShowInboxAnimation(false)
                    mStackDemoChecked = true
                    attemptToShowFilterTooltip()
                }
                is OpenFilterAction -> {
                    // Passes the options the sheet should list together with the option to mark as
                    // selected.
                    if (hasFilteredOutRequestOnly()) send(_state, ShowFilters(listOf(filtered), filtered))
                    else send(_state, ShowFilters(getDefaultRefineTypes(), getRefineType()))
                }
                is ShownTooltipForSwitcher -> {
                    // Blocks the tooltip for this instance and turns it off in preferences.
                    mStackFilterTooltipCheck = true
                    preference.setShouldShowTooltipForSwitcher(false)
                }
            }
        }
    }

    /**
     * The mutable flow itself is handed out, so subscribers could also emit into it.
     */
    override fun subscribeToStackViewState(): MutableSharedFlow<StackInboxViewState> = _state

    internal suspend fun send(channel: MutableSharedFlow<StackInboxViewState>, state: StackInboxViewState) {
        channel.emit(state)
    }

    /**
     * UI events handled by setAction; Refine is the only one that carries data.
     */
    sealed class Actions {
        data class Refine(val type: RefineType) : Actions()
        object CancelRefineAction : Actions()
        object BlockedAction : Actions()
        object StackDemoFinishedAction : Actions()
        object OpenFilterAction : Actions()
        object ShownTooltipForSwitcher : Actions()
    }

    /**
     * The flag is read by switchSource; the navigation use case always receives false, whatever
     * value is passed in.
     */
    override fun allowFilterOutProfiles(allow: Boolean) {
        allowFilteredOutProfiles = allow
        emptyCaseNavigationUsecase.allowNavigationToFilterOut(false)
    }

    /**
     * Posts an empty stack with a zero count. It then cancels the collection job, so later
     * resources from the current source no longer update the stack.
     */
    override fun onAutoRedirectForEmptyStateComplete() {
        viewModelScope.launch {
            send(_state, EmptyProfileList(emptyCaseNavigationUsecase.getNavigationStatus()))
            if (inboxFiltersCase.isEnabled()) {
                send(_state, ShowHeader)
            } else send(_state, HideHeader)
            send(_state, HideShimmer)
            send(_state, CountChangeState(count = 0, refineType = all, isRefineEnabled = false, enableFilterButton = false))
            mJob?.cancel()
        }
    }

}
