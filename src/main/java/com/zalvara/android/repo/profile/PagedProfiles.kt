package com.zalvara.android.repo.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.repo.profile.data.PaginatedList
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/** The listing's profiles: one paged LiveData per profile type. */
@Singleton
class PagedProfiles @Inject constructor(repository: ProfileRepository) {

    private val pager = ProfilePager(repository) { it }

    fun live(type: ProfileTypeConstants): LiveData<Resource<PaginatedList<ProfileSummary>>> = pager.live(type)

    fun refresh(type: ProfileTypeConstants) = pager.refresh(type)

    fun loadMore(type: ProfileTypeConstants) = pager.loadMore(type)

    fun isLoading(type: ProfileTypeConstants): Boolean = pager.isLoading(type)
}

/**
 * Pages listings from [ProfileRepository] into one LiveData per type, each item made by [map].
 * [refresh] reloads page 0 (LOADING, then SUCCESS with the first page); [loadMore] appends the
 * next page to the same LiveData unless a load is running or the end is reached. A failure posts
 * ERROR with the message and the items loaded so far. Works on the main thread.
 */
internal class ProfilePager<T>(
    private val repository: ProfileRepository,
    private val pageSize: Int = PAGE_SIZE,
    private val map: (ProfileSummary) -> T
) {
    private class Feed<T> {
        val live = MutableLiveData<Resource<PaginatedList<T>>>()
        var loaded: PaginatedList<T>? = null
        var nextPage = 0
        var job: Job? = null
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val feeds = HashMap<ProfileTypeConstants, Feed<T>>()

    @Synchronized
    private fun feed(type: ProfileTypeConstants): Feed<T> = feeds.getOrPut(type) { Feed() }

    fun live(type: ProfileTypeConstants): LiveData<Resource<PaginatedList<T>>> = feed(type).live

    fun isLoading(type: ProfileTypeConstants): Boolean = feed(type).job?.isActive == true

    fun refresh(type: ProfileTypeConstants) {
        scope.launch {
            val feed = feed(type)
            feed.job?.cancel()
            load(type, feed, 0)
        }
    }

    fun loadMore(type: ProfileTypeConstants) {
        scope.launch {
            val feed = feed(type)
            if (feed.job?.isActive == true) return@launch
            if (feed.loaded?.let { it.data.size >= it.totalItemsAvailable } == true) return@launch
            load(type, feed, feed.nextPage)
        }
    }

    private fun load(type: ProfileTypeConstants, feed: Feed<T>, page: Int) {
        feed.live.value = Resource.loading(feed.loaded)
        feed.job = scope.launch {
            try {
                val result = repository.page(type, page, pageSize)
                val before = if (page == 0) emptyList() else feed.loaded?.data.orEmpty()
                val loaded = PaginatedList(before + result.profiles.map(map), result.total)
                feed.loaded = loaded
                feed.nextPage = page + 1
                feed.live.value = Resource.success(loaded)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                feed.live.value = Resource.error(e.message ?: "Could not load the profiles", feed.loaded)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 6
    }
}
