/*
 * Serves the request stack's data. One ProfilePager gives a LiveData of id pages per profile type,
 * accept and decline go through ProfileRepository and come back as Resources, and counts come from
 * CountRepo. Being a singleton, its pager state is shared by every screen that injects it.
 */
package com.zalvara.android.ui.inbox.stack

import android.app.Application
import androidx.lifecycle.LiveData
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.repo.counts.CountRepo
import com.zalvara.android.repo.counts.ProfileCount
import com.zalvara.android.repo.profile.ProfilePager
import com.zalvara.android.repo.profile.ProfileRepository
import com.zalvara.android.repo.profile.data.PaginatedList
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import kotlinx.coroutines.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pages of profile ids per type (summaries stay in [ProfileRepository]'s cache); the actions
 * return resources, never throw.
 */
@Singleton
class StackInboxRepo @Inject constructor(
    private val application: Application,
    private val profileRepository: ProfileRepository,
    private val countRepo: CountRepo
) : IStackInbox.Repo {

    /**
     * The lambda reduces each paged profile to its id.
     */
    private val pager = ProfilePager(profileRepository) { it.id }

    override fun getProfilesPaginated(
        type: ProfileTypeConstants,
        refresh: Boolean
    ): LiveData<Resource<PaginatedList<String>>> {
        // Refreshes when asked or when the type has no value yet, as on the first call for a type.
        // Otherwise callers get the existing pages.
        if (refresh || pager.live(type).value == null) pager.refresh(type)
        return pager.live(type)
    }

    override fun loadMore(type: ProfileTypeConstants) = pager.loadMore(type)

    override suspend fun acceptProfile(input: IStackInbox.InputsForProfileActionV2): Resource<String> =
        act(input) { profileRepository.accept(it) }

    override suspend fun declineProfile(input: IStackInbox.InputsForProfileActionV2): Resource<String> =
        act(input) { profileRepository.decline(it) }

    /**
     * Read from the stored member info at call time, with no network request.
     */
    override fun isCurrentUserPremium(): Boolean =
        AppPreferenceHelper.getInstance(application).getMemberInfo().premium

    override suspend fun getFilteredOutCount(): ProfileCount {
        val type = ProfileTypeConstants.received_filtered_out
        // A failed count request or a missing type gives a zero count.
        return countRepo.getCounts(listOf(type))?.get(type) ?: ProfileCount(type, 0)
    }

    private suspend fun act(
        input: IStackInbox.InputsForProfileActionV2,
        action: suspend (String) -> String
    ): Resource<String> = try {
        val status = action(input.profileId)
        // Only the exact status string "200" is success. Anything else becomes an error that still
        // carries the profile id.
        if (status == "200") Resource.success(input.profileId)
        else Resource.error("The server answered $status", input.profileId)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Resource.error(e.message ?: "Could not reach the server", input.profileId)
    }
}
