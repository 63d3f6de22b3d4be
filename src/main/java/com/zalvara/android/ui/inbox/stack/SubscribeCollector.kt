package com.zalvara.android.ui.inbox.stack

import com.zalvara.android.ui.inbox.expiring.ExpiringInterestViewModel
import com.zalvara.android.ui.inbox.expiring.ExpiringState
import kotlinx.coroutines.flow.FlowCollector

/** Stands in the image stack for a request without a photo. */
private const val PLACEHOLDER = "placeholder"

/**
 * Turns the expiring states into the container's calls: the bar's texts and one, two or three
 * avatars (one per expiring request, at most three), the bar slid in when requests start to
 * expire and out when none do, the coach mark, the expiring list and the stack's refresh.
 */
fun ExpiringInboxContainerFragment.subscribeCollector(
    viewModel: ExpiringInterestViewModel
): FlowCollector<ExpiringState> {
    var barShown = false
    return FlowCollector { state ->
        when (state) {
            is ExpiringState.Expiring -> {
                setCountOnExpiringCard(state.count, state.today)
                val avatars = avatarsOf(state)
                when (avatars.size) {
                    1 -> showExpiringBarImageStack(avatars[0], state.animate)
                    2 -> showExpiringBarImageStackSize2(toPair(avatars), state.animate)
                    else -> showExpiringBarImageStackSize3(avatars, state.animate)
                }
                if (!barShown) {
                    barShown = true
                    animateAndShowExpiringBar()
                }
            }
            ExpiringState.NoneExpiring -> if (barShown) {
                barShown = false
                animateAndHideExpiringBar()
            }
            is ExpiringState.ShowCoachmark -> showExpiringInterestCoachmark(state.count) {
                viewModel.onCoachmarkDismissed()
            }
            is ExpiringState.OpenList -> openExpiringList(state.count)
            ExpiringState.RefreshStack -> sendRefreshStack()
        }
    }
}

/** One avatar per expiring request, at most three; a blank or missing photo is the placeholder. */
private fun avatarsOf(state: ExpiringState.Expiring): List<String> =
    (0 until minOf(state.count, 3)).map { index ->
        state.photos.getOrNull(index)?.takeIf { it.isNotBlank() } ?: PLACEHOLDER
    }
