package com.zalvara.android.ui.inbox.stack

import android.app.Application
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.ui.inbox.stack.IStackInbox.InputsForProfileActionV2
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ActionAcceptState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ActionDeclineState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.EmptyRefineCase
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ErrorState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.HideShimmer
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.LoadingState
import com.zalvara.android.ui.inbox.stack.StackInboxViewState.ShowHeader
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class StackInboxViewModel(val commonRepository: CommonRepository, val getPagerRetryWithoutLoader: (Int) -> Unit, application: Application) : AbsCommonViewModelWithoutContactSync(application){

    /**
     * Built once, on first access; all comes first in this list.
     */
    val defaultRefineTypes: List<RefineType> by lazy { listOf(RefineType.all, RefineType.premium, RefineType.preferred,RefineType.filtered) }

    override fun acceptProfile(input: InputsForProfileActionV2) {
        viewModelScope.launch {
            // Collection runs in viewModelScope, so it stops when the ViewModel is cleared. ERROR
            // and UNSUCCESSFUL both become ErrorState carrying resource.message.
            stackRepo.acceptProfile(input).asFlow().collect { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        send(_state, ActionAcceptState)
                    }
                    Status.LOADING -> {
                        send(_state, LoadingState)
                    }
                    Status.ERROR, Status.UNSUCCESSFUL -> {
                        send(_state, ErrorState(resource.message))
                    }
                }
            }
        }
    }

    override fun declineProfile(input: InputsForProfileActionV2) {
        viewModelScope.launch {
            // Same status mapping as acceptProfile, but success sends ActionDeclineState.
            stackRepo.declineProfile(input).asFlow().collect { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        send(_state, ActionDeclineState)
                    }
                    Status.LOADING -> {
                        send(_state, LoadingState)
                    }
                    Status.ERROR, Status.UNSUCCESSFUL -> {
                        send(_state, ErrorState(resource.message))
                    }
                }
            }
        }
    }

    override fun getJob() {
        viewModelScope.launch {
            // The listing type is read again for each emission, so onDataUpdate gets the type
            // current at that moment, not necessarily the one getData started with.
            getData(getCurrentListingType()).collect {
                pagerShouldLoadChecker.h(it)
                onDataUpdate(_state, it, getCurrentListingType())

            }
        }
    }

    /**
     * Sends a fixed sequence: header, count refresh, shimmer hidden, then EmptyRefineCase last so
     * the refine option is the final state sent.
     */
    private suspend fun updateEmptyState(state: MutableStateFlow<StackInboxViewState>, type: ProfileTypeConstants) {
        send(state, ShowHeader)
        postCountChanged()
        send(state, HideShimmer)

        val defaultOption = toRefineOption(type)
        send(state, EmptyRefineCase(defaultOption))
    }


}
