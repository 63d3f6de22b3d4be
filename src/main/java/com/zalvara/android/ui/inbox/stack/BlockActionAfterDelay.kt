package com.zalvara.android.ui.inbox.stack

// The fragment's view model is private, so it is passed in by the caller.
internal suspend fun StackInboxFragment.blockActionAfterDelay(viewModel: StackInboxViewModel) {
    // Cancellation during this one-second delay skips both the action and header update.
    kotlinx.coroutines.delay(1000L)
    viewModel.setAction(StackInboxViewModel.Actions.BlockedAction)
    updateHeader()
}
