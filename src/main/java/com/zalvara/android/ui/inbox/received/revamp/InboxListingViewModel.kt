package com.zalvara.android.ui.inbox.received.revamp

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bengalishaadi.android.R
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.model.relationship.ACTIONS
import com.zalvara.android.repo.profile.PagedProfiles
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.repo.profile.data.PaginatedList
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.inbox.received.revamp.delegates.*
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants.*
import com.zalvara.android.ui.profile.itsamatch.ExperimentBucket
import com.zalvara.android.ui.shared.list.ListItem
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A request listing: the profiles of its types one after the other, header, filters, row actions.
 * Actions run in order, so a Refresh after an Accept reads the server once the accept is done.
 */
class InboxListingViewModel @Inject constructor(
    private val application: Application,
    private val pagedProfiles: PagedProfiles,
    private val profileRepository: ProfileRepository,
    private val emptyNavigationUseCase: InboxEmptyNavigationUseCase,
    val experimentBucket: ExperimentBucket
) : ViewModel() {

    inner class PaginationState {
        fun isLoading(): Boolean = started.any { pagedProfiles.isLoading(it) }
    }

    val paginationState = PaginationState()

    private val _list = MediatorLiveData<Resource<List<ListItem>>>()
    val list: LiveData<Resource<List<ListItem>>> = _list

    private val eventChannel = Channel<InboxListingEvent>(Channel.UNLIMITED)
    /** Each event is delivered once, to one collector. */
    val events: Flow<InboxListingEvent> = eventChannel.receiveAsFlow()

    var scrollPosition = 0
        private set

    private val actions = Channel<InboxListingAction>(Channel.UNLIMITED)

    private lateinit var load: InboxListingAction.Load
    private var filters = emptyList<FilterItem>()
    private var selected: FilterItem? = null

    /** Types whose loading began, in order, and what each holds now. */
    private val started = mutableListOf<ProfileTypeConstants>()
    private val latest = mutableMapOf<ProfileTypeConstants, Resource<PaginatedList<ProfileSummary>>>()
    private var emptyStatus: InboxEmptyNavigationUseCase.Status? = null
    private var emptyStatusJob: Job? = null

    init {
        viewModelScope.launch {
            for (action in actions) handle(action)
        }
    }

    fun onAction(action: InboxListingAction) {
        actions.trySend(action)
    }

    private suspend fun handle(action: InboxListingAction) {
        when (action) {
            // A view made again gets the header it missed.
            is InboxListingAction.Load -> if (::load.isInitialized) publish() else {
                load = action
                filters = filtersOf(action.screen)
                selected = filters.firstOrNull()
                restart()
            }
            InboxListingAction.Open -> emit(InboxListingEvent.FilterEvent(filters, selected))
            is InboxListingAction.Refresh -> restart()
            is InboxListingAction.ScrollPosition -> scrollPosition = action.position
            InboxListingAction.LoadMore -> loadMore()
            InboxListingAction.Retry -> retry()
            is InboxListingAction.Refine -> {
                selected = filters.firstOrNull { it.profileType == action.profileType } ?: return
                emit(InboxListingEvent.Shimmer)
                restart()
            }
            // A failed action changes nothing; the refresh after it shows the server's state.
            is InboxListingAction.ProfileAction -> runCatching {
                when (action.action) {
                    ACTIONS.ACCEPT -> profileRepository.accept(action.profileId)
                    ACTIONS.DECLINE -> profileRepository.decline(action.profileId)
                    ACTIONS.REMIND -> profileRepository.remind(action.profileId)
                }
                emit(InboxListingEvent.ActionEvent(action.action, action.profileId))
            }
        }
    }

    private fun isFiltered() = selected != filters.firstOrNull()

    /** The first filter lists the list's own types; any other lists its own profile type. */
    private fun activeTypes(): List<ProfileTypeConstants> {
        val filter = selected
        return if (filter != null && isFiltered()) listOf(filter.profileType) else load.types
    }

    /** Reads the listing again from its first page; the first type's rows stay until the new ones come. */
    private fun restart() {
        val first = activeTypes().firstOrNull()
        latest.keys.retainAll(setOfNotNull(first))
        started.clear()
        emptyStatus = null
        emptyStatusJob?.cancel()
        if (first != null) start(first)
        publish()
    }

    private fun start(type: ProfileTypeConstants) {
        started += type
        pagedProfiles.refresh(type)
        _list.removeSource(pagedProfiles.live(type))
        _list.addSource(pagedProfiles.live(type)) {
            if (type in started) {
                latest[type] = it
                publish()
            }
        }
    }

    private fun loadMore() {
        for (type in activeTypes()) {
            if (type !in started) {
                start(type)
                return
            }
            val resource = latest[type]
            if (resource?.status != Status.SUCCESS) return
            if (resource.data?.isEndReached() != true) {
                pagedProfiles.loadMore(type)
                return
            }
        }
    }

    /** Reads on from a failed page, or the listing again when nothing was read. */
    private fun retry() {
        val failed = started.firstOrNull { latest[it]?.status == Status.ERROR }
        if (failed == null || latest[failed]?.data?.data.isNullOrEmpty()) restart() else pagedProfiles.loadMore(failed)
    }

    /** Builds the rows from what each started type holds now. */
    private fun publish() {
        val header = header()
        emit(header)
        val items = mutableListOf<ListItem>()
        if (load.inlineHeader) {
            items += HeaderItem(header)
            if (load.screen == INBOX_SCREEN.inbox) items += SwitcherItem
        }
        var status = Status.SUCCESS
        // Whether every type is read to its end; a loop that stops early leaves it false.
        var complete = true
        for (type in activeTypes()) {
            complete = false
            if (type !in started) {
                // The type before is read to its end; this one starts on the next LoadMore.
                items += LoadingItem
                break
            }
            val resource = latest[type]
            resource?.data?.data?.forEach { items += ProfileItem(it) }
            status = resource?.status ?: Status.LOADING
            if (status == Status.ERROR) items += GenderRetryItem
            if (status != Status.SUCCESS || resource?.data?.isEndReached() != true) break
            complete = true
        }
        if (complete && items.none { it is ProfileItem }) {
            val navigation = emptyStatus
            when {
                load.screen == INBOX_SCREEN.expiring -> items += EmptyStateItem
                isFiltered() -> items += GenderEmptyStateItem
                navigation != null -> items += EmptyItem(navigation)
                else -> findEmptyStatus()
            }
        }
        _list.value = Resource(status, items, null)
    }

    private fun findEmptyStatus() {
        if (emptyStatusJob?.isActive == true) return
        emptyStatusJob = viewModelScope.launch {
            emptyStatus = emptyNavigationUseCase.getNavigationStatus()
            publish()
        }
    }

    /** The title counts the first type's requests once they are known. */
    private fun header(): InboxListingEvent.HeaderEvent {
        val label = selected?.takeIf { isFiltered() }?.title
            ?: application.resources.getStringArray(R.array.listing_titles)[load.screen.ordinal]
        val first = activeTypes().firstOrNull()?.let { latest[it] }
        val total = first?.data?.totalItemsAvailable
        return InboxListingEvent.HeaderEvent(
            title = if (total == null) label else "$label ($total)",
            showFilters = filters.isNotEmpty(),
            showIndicator = isFiltered(),
            filtersEnabled = first != null && first.status != Status.LOADING
        )
    }

    private fun emit(event: InboxListingEvent) {
        eventChannel.trySend(event)
    }

    /** The filters of each screen, in the order the refine sheets count them: all is always first. */
    private fun filtersOf(screen: INBOX_SCREEN): List<FilterItem> = when (screen) {
        INBOX_SCREEN.inbox -> listOf(
            received_all to R.string.listing_filter_all,
            received_premium to R.string.listing_filter_premium,
            received_preferred to R.string.listing_filter_preferred,
            received_expiring to R.string.listing_filter_expiring,
            received_filtered to R.string.listing_filter_filtered
        )
        INBOX_SCREEN.requests -> listOf(
            sent_all to R.string.listing_filter_all,
            sent_viewed to R.string.listing_filter_viewed,
            sent_not_viewed to R.string.listing_filter_not_viewed
        )
        INBOX_SCREEN.deleted -> listOf(
            deleted_all to R.string.listing_filter_all,
            deleted_declined_by_me to R.string.listing_filter_declined_by_me,
            deleted_declined_by_them to R.string.listing_filter_declined_by_them,
            deleted_deleted to R.string.listing_filter_deleted
        )
        else -> emptyList()
    }.map { (type, title) -> FilterItem(type, application.getString(title)) }
}
