package com.zalvara.android.ui.inbox.stack

import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/**
 * Everything [StackInboxViewModel] tells the stack screen, in the order it happens.
 */
sealed class StackInboxViewState {
    object LoadingState : StackInboxViewState()
    object ShowShimmer : StackInboxViewState()
    object HideShimmer : StackInboxViewState()
    object ShowHeader : StackInboxViewState()
    object HideHeader : StackInboxViewState()
    object ShowStackDemo : StackInboxViewState()
    object ShowTooltipForSwitcher : StackInboxViewState()

    /** The inbox ran out and the stack is about to move on to the filtered-out requests. */
    object CheckingFilteredOut : StackInboxViewState()

    /** [profiles] are all the ids loaded so far for [type]; [total] is the server's total. */
    data class LoadProfileState(
        val profiles: List<String>,
        val total: Int,
        val message: String,
        val type: ProfileTypeConstants
    ) : StackInboxViewState()

    data class CountChangeState(
        val count: Int,
        val refineType: StackInboxViewModel.RefineType,
        val isRefineEnabled: Boolean,
        val enableFilterButton: Boolean
    ) : StackInboxViewState()

    /** Nothing to show; [status] says where the member may be sent instead. */
    data class EmptyProfileList(val status: InboxEmptyNavigationUseCase.Status) : StackInboxViewState()

    /** The member went through the whole stack; [status] says where to go next. */
    data class EmptyProfileListNow(val status: InboxEmptyNavigationUseCase.Status) : StackInboxViewState()

    /** The refined listing [type] has no more requests. */
    data class ExhaustedRefineCase(val type: StackInboxViewModel.RefineType) : StackInboxViewState()

    data class ShowFilters(
        val options: List<StackInboxViewModel.RefineType>,
        val selected: StackInboxViewModel.RefineType
    ) : StackInboxViewState()

    data class ErrorState(val message: String?) : StackInboxViewState()
}
