package com.zalvara.android.ui.inbox.stack

import kotlinx.coroutines.flow.collect

// The fragment's view model is private, so it is passed in by the caller.
internal suspend fun StackInboxFragment.subscribeToViewState(viewModel: StackInboxViewModel) {

    // Suspends until the flow completes or the caller is cancelled.
    viewModel.subscribeToStackViewState()
        .collect { state ->
            onViewStateChanged(state = state)
        }
}
