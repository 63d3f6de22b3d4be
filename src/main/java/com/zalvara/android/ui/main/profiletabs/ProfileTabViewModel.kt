/*
 * Supplies a header title and server count for one profile type. profileTabs starts a count
 * request in the view model's scope and returns a new LiveData that receives one ProfileTabsState
 * when the request completes. titleOf chooses the title string.
 */
package com.zalvara.android.ui.main.profiletabs

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bengalishaadi.android.R
import com.zalvara.android.repo.counts.CountRepo
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Title and server count of one profile type, for a screen's header.
 */
class ProfileTabViewModel @Inject constructor(
    private val application: Application,
    private val countRepo: CountRepo
) : ViewModel() {

    /**
     * Emits once the count has been asked for; a failed count request gives a count of 0.
     */
    fun profileTabs(type: ProfileTypeConstants): LiveData<ProfileTabsState> {
        // Each call makes a new LiveData and a new request; nothing is cached per type.
        val state = MutableLiveData<ProfileTabsState>()
        // If the view model is cleared before the request finishes, the request is cancelled and
        // nothing is emitted.
        viewModelScope.launch {
            val count = countRepo.getCounts(listOf(type))?.get(type)?.count ?: 0
            state.value = ProfileTabsState(application.getString(titleOf(type)), count)
        }
        return state
    }

    /**
     * Related types share a title, so every sent_ type gives the sent title. Any type not listed,
     * including the received ones, falls back to the received title.
     */
    private fun titleOf(type: ProfileTypeConstants): Int = when (type) {
        ProfileTypeConstants.my_matches -> R.string.matches_title_my_matches
        ProfileTypeConstants.accepted -> R.string.matches_title_accepted
        ProfileTypeConstants.sent_all,
        ProfileTypeConstants.sent_viewed,
        ProfileTypeConstants.sent_not_viewed -> R.string.matches_title_sent
        ProfileTypeConstants.deleted_all,
        ProfileTypeConstants.deleted_deleted,
        ProfileTypeConstants.deleted_declined_by_them,
        ProfileTypeConstants.deleted_declined_by_me -> R.string.matches_title_deleted
        ProfileTypeConstants.def -> R.string.matches_title_default
        else -> R.string.matches_title_received
    }
}
