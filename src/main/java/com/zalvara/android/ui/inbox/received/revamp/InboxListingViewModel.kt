package com.zalvara.android.ui.inbox.received.revamp

import android.app.Application
import androidx.annotation.StringRes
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
import com.zalvara.android.ui.inbox.received.revamp.delegates.EmptyItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.EmptyStateItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.GenderEmptyStateItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.GenderRetryItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.HeaderItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.LoadingItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.ProfileItem
import com.zalvara.android.ui.inbox.received.revamp.delegates.SwitcherItem
import com.zalvara.android.ui.inbox.stack.InboxEmptyNavigationUseCase
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.ui.profile.itsamatch.ExperimentBucket
import com.zalvara.android.ui.shared.list.ListItem
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * A request listing: the profiles of its profile types one after the other (the next type starts
 * when the one before is read to its end), its header and filters, and the row actions.
 *
 * Actions are handled one at a time in the order they come, so a Refresh sent after an Accept
 * reads the server only once the accept is done.
 */
class InboxListingViewModel @Inject constructor(
    private val application: Application,
    private val pagedProfiles: PagedProfiles,
    private val profileRepository: ProfileRepository,
    private val emptyNavigationUseCase: InboxEmptyNavigationUseCase,
    val experimentBucket: ExperimentBucket
) : ViewModel() {

    inner class PaginationState {
        /** Whether a page of the listing is on its way. */
        fun isLoading(): Boolean = started.any { pagedProfiles.isLoading(it) }
    }

    val paginationState = PaginationState()

    private val _list = MediatorLiveData<Resource<List<ListItem>>>()
    val list: LiveData<Resource<List<ListItem>>> = _list

    private val eventChannel = Channel<InboxListingEvent>(Channel.UNLIMITED)
    /** Each event is delivered once, to one collector. */
    val events: Flow<InboxListingEvent> = eventChannel.receiveAsFlow()

    /** The first row the member last scrolled to, for a view made again. */
    var scrollPosition = 0
        private set

    private val actions = Channel<InboxListingAction>(Channel.UNLIMITED)

    private var loaded = false
    private var screen = INBOX_SCREEN.inbox
    private var baseTypes = emptyList<ProfileTypeConstants>()
    private var inlineHeader = false
    private var filters = emptyList<FilterItem>()
    private var selected: FilterItem? = null

    /** Types whose loading began, in listing order. */
    private val started = mutableListOf<ProfileTypeConstants>()
    private val sources = mutableSetOf<ProfileTypeConstants>()
    private val latest = mutableMapOf<ProfileTypeConstants, Resource<PaginatedList<ProfileSummary>>>()
    private var emptyStatus: InboxEmptyNavigationUseCase.Status? = null
    private var emptyStatusJob: Job? = null
    private var lastHeader: InboxListingEvent.HeaderEvent? = null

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
            is InboxListingAction.Load -> if (loaded) {
                // A view made again gets the header it missed; the list LiveData repeats itself.
                lastHeader?.let { emit(it) }
            } else {
                loaded = true
                screen = action.screen
                baseTypes = action.types
                inlineHeader = action.inlineHeader
                filters = filtersOf(action.screen)
                selected = filters.firstOrNull()
                restart()
            }
            InboxListingAction.Open -> if (filters.isNotEmpty()) emit(InboxListingEvent.FilterEvent(filters, selected))
            is InboxListingAction.Refresh -> {
                if (action.types.isNotEmpty()) baseTypes = action.types
                restart()
            }
            is InboxListingAction.ScrollPosition -> scrollPosition = action.position
            InboxListingAction.LoadMore -> loadMore()
            InboxListingAction.Retry -> retry()
            is InboxListingAction.Refine -> {
                val filter = filters.firstOrNull { it.profileType == action.profileType } ?: return
                selected = filter
                emit(InboxListingEvent.Shimmer)
                restart()
            }
            is InboxListingAction.Accept -> act(ACTIONS.ACCEPT, action.profileId) { profileRepository.accept(it) }
            is InboxListingAction.Decline -> act(ACTIONS.DECLINE, action.profileId) { profileRepository.decline(it) }
            is InboxListingAction.Remind -> act(ACTIONS.REMIND, action.profileId) { profileRepository.remind(it) }
        }
    }

    /** The first filter lists the list's own types; any other lists its own profile type. */
    private fun activeTypes(): List<ProfileTypeConstants> {
        val filter = selected
        return if (filter == null || filter == filters.first()) {
            baseTypes.ifEmpty { listOfNotNull(filter?.profileType) }
        } else {
            listOf(filter.profileType)
        }
    }

    /** Reads the listing again from its first page; the first type's rows stay until the new ones come. */
    private fun restart() {
        val types = activeTypes()
        val first = types.firstOrNull()
        (sources - setOfNotNull(first)).forEach {
            _list.removeSource(pagedProfiles.live(it))
            sources.remove(it)
        }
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
        if (sources.add(type)) {
            _list.addSource(pagedProfiles.live(type)) { resource ->
                if (type in started) {
                    latest[type] = resource
                    publish()
                }
            }
        }
    }

    private fun loadMore() {
        for (type in activeTypes()) {
            if (type !in started) {
                start(type)
                publish()
                return
            }
            val resource = latest[type] ?: return
            if (resource.status == Status.LOADING || resource.status == Status.ERROR) return
            if (resource.data?.isEndReached() != true) {
                pagedProfiles.loadMore(type)
                return
            }
        }
    }

    private fun retry() {
        val failed = started.firstOrNull { latest[it]?.status == Status.ERROR }
        if (failed == null) {
            restart()
        } else if (latest[failed]?.data?.data.isNullOrEmpty()) {
            pagedProfiles.refresh(failed)
        } else {
            pagedProfiles.loadMore(failed)
        }
    }

    private suspend fun act(action: ACTIONS, profileId: String, call: suspend (String) -> String) {
        try {
            call(profileId)
            emit(InboxListingEvent.ActionEvent(action, profileId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emit(InboxListingEvent.Error(e.message ?: application.getString(R.string.listing_action_failed)))
        }
    }

    /** Builds the rows from what each started type holds now. */
    private fun publish() {
        val header = header()
        if (header != lastHeader) {
            lastHeader = header
            emit(header)
        }
        val items = mutableListOf<ListItem>()
        if (inlineHeader) {
            items += HeaderItem(header.title, header.showFilters, header.showIndicator, header.filtersEnabled)
            if (screen == INBOX_SCREEN.inbox) items += SwitcherItem
        }
        var status = Status.SUCCESS
        var message: String? = null
        var profiles = 0
        var complete = true
        for (type in activeTypes()) {
            if (type !in started) {
                // The type before is read to its end; this one starts on the next LoadMore.
                items += LoadingItem
                complete = false
                break
            }
            val resource = latest[type]
            if (resource == null) {
                status = Status.LOADING
                complete = false
                break
            }
            resource.data?.data?.forEach { items += ProfileItem(it, type) }
            profiles += resource.data?.data?.size ?: 0
            if (resource.status == Status.LOADING) {
                status = Status.LOADING
                complete = false
                break
            }
            if (resource.status == Status.ERROR) {
                status = Status.ERROR
                message = resource.message
                items += GenderRetryItem(resource.message.orEmpty())
                complete = false
                break
            }
            if (resource.data?.isEndReached() != true) {
                complete = false
                break
            }
        }
        if (complete && profiles == 0) {
            when {
                screen == INBOX_SCREEN.expiring -> items += EmptyStateItem
                selected != filters.firstOrNull() -> items += GenderEmptyStateItem
                else -> {
                    val navigation = emptyStatus
                    if (navigation == null) {
                        findEmptyStatus()
                        status = Status.LOADING
                    } else {
                        items += EmptyItem(screen, navigation)
                    }
                }
            }
        }
        _list.value = Resource(status, items, message)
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
        val filter = selected
        val label = if (filter == null || filter == filters.first()) application.getString(titleOf(screen)) else filter.title
        val first = activeTypes().firstOrNull()?.let { latest[it] }
        val total = first?.data?.totalItemsAvailable
        return InboxListingEvent.HeaderEvent(
            title = if (total == null) label else "$label ($total)",
            showFilters = filters.isNotEmpty(),
            showIndicator = filter != null && filter != filters.first(),
            filtersEnabled = first != null && first.status != Status.LOADING
        )
    }

    private fun emit(event: InboxListingEvent) {
        eventChannel.trySend(event)
    }

    @StringRes
    private fun titleOf(screen: INBOX_SCREEN): Int = when (screen) {
        INBOX_SCREEN.inbox -> R.string.listing_title_received
        INBOX_SCREEN.requests -> R.string.listing_title_sent
        INBOX_SCREEN.accepted -> R.string.listing_title_accepted
        INBOX_SCREEN.deleted -> R.string.listing_title_deleted
        INBOX_SCREEN.expiring -> R.string.listing_title_expiring
    }

    /**
     * The filters of each screen, in the order the refine sheets count them: all is always first.
     */
    private fun filtersOf(screen: INBOX_SCREEN): List<FilterItem> {
        val filters = when (screen) {
            INBOX_SCREEN.inbox -> listOf(
                ProfileTypeConstants.received_all to R.string.listing_filter_all,
                ProfileTypeConstants.received_premium to R.string.listing_filter_premium,
                ProfileTypeConstants.received_preferred to R.string.listing_filter_preferred,
                ProfileTypeConstants.received_expiring to R.string.listing_filter_expiring,
                ProfileTypeConstants.received_filtered to R.string.listing_filter_filtered
            )
            INBOX_SCREEN.requests -> listOf(
                ProfileTypeConstants.sent_all to R.string.listing_filter_all,
                ProfileTypeConstants.sent_viewed to R.string.listing_filter_viewed,
                ProfileTypeConstants.sent_not_viewed to R.string.listing_filter_not_viewed
            )
            INBOX_SCREEN.deleted -> listOf(
                ProfileTypeConstants.deleted_all to R.string.listing_filter_all,
                ProfileTypeConstants.deleted_declined_by_me to R.string.listing_filter_declined_by_me,
                ProfileTypeConstants.deleted_declined_by_them to R.string.listing_filter_declined_by_them,
                ProfileTypeConstants.deleted_deleted to R.string.listing_filter_deleted
            )
            INBOX_SCREEN.accepted, INBOX_SCREEN.expiring -> emptyList()
        }
        return filters.map { (type, title) -> FilterItem(type, application.getString(title)) }
    }
}
