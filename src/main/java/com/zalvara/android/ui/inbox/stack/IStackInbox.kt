/*
 * Declares the contracts of the request stack. StackInboxFragment calls its view model with
 * methods matching Actions, such as allowFilterOutProfiles and start, and is called back through
 * IStackEventListener. StackInboxRepo implements Repo over a profile pager and the count
 * repository. Profile ids travel as plain strings, wrapped in InputsForProfileActionV2 for accept
 * and decline.
 */
package com.zalvara.android.ui.inbox.stack

import androidx.lifecycle.LiveData
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.repo.counts.ProfileCount
import com.zalvara.android.repo.profile.data.PaginatedList
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import kotlinx.coroutines.flow.SharedFlow

/** The request stack: screen to view model ([Actions]), its profile ids ([Repo]), events outside the state flow. */
interface IStackInbox {

    interface Actions {
        fun setExternalEventListener(eventListener: IStackEventListener)
        fun declineAcceptedProfile(profileId: String)
        fun acceptProfile(input: InputsForProfileActionV2)
        fun declineProfile(input: InputsForProfileActionV2)
        fun getHeaderCount(): Int
        fun isCurrentUserPremium(): Boolean
        fun start()
        fun subscribeToStackViewState(): SharedFlow<StackInboxViewState>
        /**
         * The fragment passes its ARG_ALLOW_FILTERED_OUT choice here in onCreate, before start()
         * is called in onViewCreated.
         */
        fun allowFilterOutProfiles(allow: Boolean)
        fun onAutoRedirectForEmptyStateComplete()
    }

    interface Repo {
        /**
         * In StackInboxRepo, refresh false reuses the type's existing pages once they hold a
         * value, and the returned LiveData is the pager's for that type.
         */
        fun getProfilesPaginated(type: ProfileTypeConstants, refresh: Boolean): LiveData<Resource<PaginatedList<String>>>
        fun loadMore(type: ProfileTypeConstants)
        suspend fun acceptProfile(input: InputsForProfileActionV2): Resource<String>
        suspend fun declineProfile(input: InputsForProfileActionV2): Resource<String>
        fun isCurrentUserPremium(): Boolean
        /**
         * StackInboxRepo gives a zero count when the count request returns nothing.
         */
        suspend fun getFilteredOutCount(): ProfileCount
    }

    interface IStackEventListener {
        fun showAcceptCelebrationFree(data: ProfileSummary)
    }

    /**
     * Carries only the profile id, which the repository's results echo back.
     */
    data class InputsForProfileActionV2(val profileId: String)
}
