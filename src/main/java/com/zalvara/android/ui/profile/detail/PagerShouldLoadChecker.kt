package com.zalvara.android.ui.profile.detail

import com.justadeveloper96.helpers.arch.Status
import com.zalvara.android.data.retrofitwrapper.Resource
import com.zalvara.android.repo.profile.data.PaginatedList
import javax.inject.Inject

/**
 * For a pager fed page by page: when the next page is due and when the end is reached. A requested
 * load stays in flight (no other load, no end) until the next loaded or failed resource arrives.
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

    /** Takes the counts of any resource with data; LOADING keeps a load in flight, others end it. */
    fun onDataLoaded(resource: Resource<PaginatedList<*>>) {
        resource.data?.let {
            loadedItems = it.data.size
            totalAvailable = it.totalItemsAvailable
        }
        loading = resource.status == Status.LOADING
    }

    fun totalItems(): Int = loadedItems

    private fun hasMoreOnServer() = loadedItems < totalAvailable

    /** All the server's items are loaded and the position is past the last. */
    fun isEndReached(): Boolean = !loading && !hasMoreOnServer() && position >= loadedItems

    fun shouldLoadMore(): Boolean = !loading && hasMoreOnServer() && loadedItems - position <= pageThreshold
}
