package com.zalvara.android.ui.inbox.stack

import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants

/** What [StackInboxViewModel] tells the stack screen. */
sealed class StackInboxViewState {
    object LoadingState : StackInboxViewState()
    object ShowShimmer : StackInboxViewState()
    object HideShimmer : StackInboxViewState()
    object ShowHeader : StackInboxViewState()
    object HideHeader : StackInboxViewState()
    object ShowStackDemo : StackInboxViewState()
    object ShowTooltipForSwitcher : StackInboxViewState()

    /** The inbox ran out; the filtered-out requests come next. */
    object CheckingFilteredOut : StackInboxViewState()

    /** All ids loaded so far for [type]; [total] is the server's. */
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

    /** Nothing to show; [status] says where to send the member. */
    data class EmptyProfileList(val status: InboxEmptyNavigationUseCase.Status) : StackInboxViewState()

    /** The member went through the whole stack. */
    data class EmptyProfileListNow(val status: InboxEmptyNavigationUseCase.Status) : StackInboxViewState()

    data class ExhaustedRefineCase(val type: StackInboxViewModel.RefineType) : StackInboxViewState()

    data class ShowFilters(
        val options: List<StackInboxViewModel.RefineType>,
        val selected: StackInboxViewModel.RefineType
    ) : StackInboxViewState()

    data class ErrorState(val message: String?) : StackInboxViewState()
}
