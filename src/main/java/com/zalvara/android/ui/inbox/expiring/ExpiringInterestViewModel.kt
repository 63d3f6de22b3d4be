package com.zalvara.android.ui.inbox.expiring

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.tracking.ProjectTracking
import com.zalvara.android.utils.tracking.snow_plow.Schema
import com.zalvara.android.utils.tracking.snow_plow.SnowPlowKafkaTracker
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** What the expiring bar's container is asked to show or do. */
sealed class ExpiringState {
    /** [count] requests expire soon, [today] of them today; [photos] of the first of them. */
    data class Expiring(
        val count: Int,
        val today: Int,
        val photos: List<String>,
        val animate: Boolean
    ) : ExpiringState()

    object NoneExpiring : ExpiringState()
    data class ShowCoachmark(val count: Int) : ExpiringState()
    data class OpenList(val count: Int) : ExpiringState()
    object RefreshStack : ExpiringState()
}

/**
 * The received requests that expire soon, for the bar under the stack and the listing. The bar's
 * state is kept (a new subscriber gets the latest); coach mark, opening the list and refreshing
 * the stack are one-shot events.
 */
class ExpiringInterestViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val preferenceHelper: AppPreferenceHelper,
    private val expiringInterestCase: ExpiringInterestCase,
    private val projectTracking: ProjectTracking,
    private val kafkaTracker: SnowPlowKafkaTracker
) : ViewModel() {

    sealed class Actions {
        data class StackAcceptAction(val id: String) : Actions()
        data class StackDeclineAction(val id: String) : Actions()
        /** Another screen (the expiring list) may have answered requests. */
        object ExternalChanges : Actions()
        object ActionShowExpiringList : Actions()
    }

    private val bar = MutableStateFlow<ExpiringState?>(null)
    private val events = Channel<ExpiringState>(Channel.UNLIMITED)
    private var expiringIds = mutableListOf<String>()
    private var coachmarkOffered = false
    private var barTracked = false
    private var eventJourney = TrackingEventJourney()

    fun subscribe(eventJourney: TrackingEventJourney): Flow<ExpiringState> {
        this.eventJourney = eventJourney
        return merge(bar.filterNotNull(), events.receiveAsFlow())
    }

    fun start() {
        viewModelScope.launch { load(animate = false) }
    }

    fun setAction(action: Actions) {
        when (action) {
            is Actions.StackAcceptAction -> onAnsweredOnStack(action.id)
            is Actions.StackDeclineAction -> onAnsweredOnStack(action.id)
            Actions.ExternalChanges -> {
                events.trySend(ExpiringState.RefreshStack)
                viewModelScope.launch { load(animate = true) }
            }
            Actions.ActionShowExpiringList -> events.trySend(ExpiringState.OpenList(currentCount()))
        }
    }

    /** Called when the coach mark is dismissed: it is not offered again. */
    fun onCoachmarkDismissed() {
        preferenceHelper.setBoolean(KEY_COACHMARK_SHOWN, true)
    }

    private fun currentCount(): Int = (bar.value as? ExpiringState.Expiring)?.count ?: 0

    /**
     * A failed load leaves the bar as it was. The ids of the expiring requests are read too, so
     * that an answer on the stack can tell whether it was one of them.
     */
    private suspend fun load(animate: Boolean) {
        val info = try {
            profileRepository.expiring()
        } catch (e: Exception) {
            return
        }
        expiringIds = if (info.count > 0) {
            try {
                profileRepository.page(ProfileTypeConstants.received_expiring, 0, info.count)
                    .profiles.map { it.id }.toMutableList()
            } catch (e: Exception) {
                mutableListOf()
            }
        } else {
            mutableListOf()
        }
        publish(info.count, info.today, info.photos, animate)
    }

    /**
     * Lowers the count at once when the answered request was expiring. The server is then asked
     * again, for the exact counts and photos; its answer is kept only when it has counted the
     * answers too (a count not above the bar's).
     */
    private fun onAnsweredOnStack(id: String) {
        val current = bar.value as? ExpiringState.Expiring ?: return
        if (!expiringIds.remove(id)) return
        val count = current.count - 1
        val photos = current.photos.toMutableList()
        profileRepository.cached(id)?.photo?.let { photos.remove(it) }
        publish(count, current.today, photos, animate = true)
        viewModelScope.launch {
            val info = try {
                profileRepository.expiring()
            } catch (e: Exception) {
                return@launch
            }
            if (info.count <= currentCount()) publish(info.count, info.today, info.photos, animate = false)
        }
    }

    private fun publish(count: Int, today: Int, photos: List<String>, animate: Boolean) {
        if (count <= 0) {
            bar.value = ExpiringState.NoneExpiring
            return
        }
        bar.value = ExpiringState.Expiring(count, today.coerceAtMost(count), photos, animate)
        if (!barTracked) {
            barTracked = true
            kafkaTracker.track(
                Schema.generic_project_tracking_schema,
                projectTracking.getTrackingPayload(
                    ProjectTracking.ProjectNames.expiring_interest_inbox,
                    "listing_card_view", expiringInterestCase.getBucket()
                ) + ("event_journey" to eventJourney)
            )
        }
        if (!coachmarkOffered && !preferenceHelper.getBoolean(KEY_COACHMARK_SHOWN, false)) {
            coachmarkOffered = true
            events.trySend(ExpiringState.ShowCoachmark(count))
        }
    }

    companion object {
        const val KEY_COACHMARK_SHOWN = "expiring_interest_coachmark_shown"
    }
}
