/*
 * Keeps one paged, observable profile list per profile type for the listing screens. PagedProfiles
 * is a singleton over a ProfilePager with an identity mapping, so every caller for the same type
 * shares one LiveData and its loaded items. refresh starts again from the first page and loadMore
 * grows the list. Both first post LOADING with the items already held, then SUCCESS or ERROR. Each
 * type's state lives in a Feed, which only main-thread code may touch.
 */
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

    /**
     * The identity mapping keeps ProfileSummary as the item type.
     */
    private val pager = ProfilePager(repository) { it }

    fun live(type: ProfileTypeConstants): LiveData<Resource<PaginatedList<ProfileSummary>>> = pager.live(type)

    fun refresh(type: ProfileTypeConstants) = pager.refresh(type)

    fun loadMore(type: ProfileTypeConstants) = pager.loadMore(type)

    fun isLoading(type: ProfileTypeConstants): Boolean = pager.isLoading(type)
}

/**
 * One LiveData per type, items made by [map]. [refresh] posts LOADING at once, then the first page;
 * [loadMore] appends the next items; a failure posts ERROR with those loaded. Main thread only.
 */
internal class ProfilePager<T>(
    private val repository: ProfileRepository,
    private val map: (ProfileSummary) -> T
) {
    /**
     * Per type, live is what observers see, loaded is the last successful list, ids holds the
     * profile ids already shown and is used to drop repeats, and job is the running load.
     */
    private class Feed<T> {
        val live = MutableLiveData<Resource<PaginatedList<T>>>()
        var loaded: PaginatedList<T>? = null
        var ids: Set<String> = emptySet()
        var job: Job? = null
    }

    /**
     * The SupervisorJob keeps one type's failed load from cancelling other loads. Main.immediate
     * starts the load at once when the caller is already on the main thread, which also allows
     * setting LiveData.value.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val feeds = HashMap<ProfileTypeConstants, Feed<T>>()

    private fun feed(type: ProfileTypeConstants): Feed<T> = feeds.getOrPut(type) { Feed() }

    fun live(type: ProfileTypeConstants): LiveData<Resource<PaginatedList<T>>> = feed(type).live

    /**
     * True only while this type's latest load is running; asking about a new type creates an empty
     * Feed for it.
     */
    fun isLoading(type: ProfileTypeConstants): Boolean = feed(type).job?.isActive == true

    fun refresh(type: ProfileTypeConstants) {
        val feed = feed(type)
        // Cancelling the running load keeps its late result from overwriting the new first page;
        // the cancelled coroutine rethrows and posts nothing.
        feed.job?.cancel()
        load(type, feed, more = false)
    }

    fun loadMore(type: ProfileTypeConstants) {
        val feed = feed(type)
        // While any load for this type runs, loadMore does nothing, so repeated scroll events
        // start no duplicate requests.
        if (feed.job?.isActive == true) return
        // Stops once the held items reach the server's total, for example 12 of 12. When nothing
        // is loaded yet, the check is null, so the load goes ahead.
        if (feed.loaded?.let { it.data.size >= it.totalItemsAvailable } == true) return
        load(type, feed, more = true)
    }

    private fun load(type: ProfileTypeConstants, feed: Feed<T>, more: Boolean) {
        // LOADING carries the current list, so the screen keeps showing it while the request runs.
        feed.live.value = Resource.loading(feed.loaded)
        feed.job = scope.launch {
            try {
                // Answered requests leave the server's list, so a plain next page would skip
                // some: read from the top again and drop the ids already held.
                val held = if (more) feed.ids else emptySet()
                // The request always starts at page 0 and asks for the held count plus PAGE_SIZE:
                // with 12 ids held it asks for 18, and a refresh asks for 6.
                val result = repository.page(type, 0, held.size + PAGE_SIZE)
                // If 2 of the 12 held profiles have left the server's list, its top 18 hold 10
                // known ids and 8 new profiles, so 8 are appended.
                val fresh = result.profiles.filter { it.id !in held }
                // A refresh drops the earlier items; loadMore keeps them in order and appends the
                // new ones after them.
                val before = if (more) feed.loaded?.data.orEmpty() else emptyList()
                val loaded = PaginatedList(before + fresh.map(map), result.total)
                // Held ids stay in the set even after the server stops listing them, so they keep
                // counting toward the next request size.
                feed.ids = held + fresh.map { it.id }
                feed.loaded = loaded
                feed.live.value = Resource.success(loaded)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // An error keeps loaded and ids unchanged and posts the held list, so the next
                // attempt sends the same request.
                feed.live.value = Resource.error(e.message ?: "Could not load the profiles", feed.loaded)
            }
        }
    }

    companion object {
        /**
         * How many profiles beyond those already held each load asks for.
         */
        const val PAGE_SIZE = 6
    }
}
