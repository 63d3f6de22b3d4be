package com.zalvara.android.repo.profile.data

/**
 * The items loaded so far of a paged listing, with the total the server has for it.
 */
data class PaginatedList<T>(val data: List<T>, val totalItemsAvailable: Int) {
    fun isEndReached(): Boolean = data.size >= totalItemsAvailable
}
