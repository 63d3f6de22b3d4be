package com.zalvara.android.ui.profile.detail

import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.repo.profile.data.PaginatedList
import javax.inject.Inject

/**
 * Decides, for a pager fed page by page, when the next page is due and when the end is reached.
 * It learns the loaded items from [onDataLoaded] and the position from [onPositionChanged]. A
 * requested load stays in flight until the next loaded (or failed) resource arrives, and while
 * it is in flight neither another load nor the end is reported.
 */
class PagerShouldLoadChecker @Inject constructor() {

    private var pageThreshold = 0
    private var position = 0
    private var loadedItems = 0
    private var totalAvailable = 0
    private var loading = false

    /** More is due once [threshold] or fewer items remain ahead of the position. */
    fun setPageThreshold(threshold: Int) {
        pageThreshold = threshold
    }

    fun onPositionChanged(position: Int) {
        this.position = position
    }

    fun onLoadRequested() {
        loading = true
    }

    /**
     * Takes the counts of every resource that carries data; LOADING keeps (or puts) a load in
     * flight, any other status ends it.
     */
    fun onDataLoaded(resource: Resource<PaginatedList<*>>) {
        resource.data?.let {
            loadedItems = it.data.size
            totalAvailable = it.totalItemsAvailable
        }
        loading = resource.status == Status.LOADING
    }

    /** The number of items loaded so far. */
    fun totalItems(): Int = loadedItems

    private fun hasMoreOnServer() = loadedItems < totalAvailable

    /** Every item the server has is loaded and the position has passed the last one. */
    fun isEndReached(): Boolean = !loading && !hasMoreOnServer() && position >= loadedItems

    fun shouldLoadMore(): Boolean = !loading && hasMoreOnServer() && loadedItems - position <= pageThreshold
}
