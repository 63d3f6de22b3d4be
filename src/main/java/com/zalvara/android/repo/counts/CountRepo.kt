package com.zalvara.android.repo.counts

import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import kotlinx.coroutines.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/** The server's counts of the listings. */
@Singleton
class CountRepo @Inject constructor() {

    /** Counts of the given types that the server knows; null when the call fails. */
    suspend fun getCounts(types: List<ProfileTypeConstants>): Map<ProfileTypeConstants, ProfileCount>? =
        try {
            val counts = RetroFitRestClient.getClient().counts(types.joinToString(",") { it.name }).counts.orEmpty()
            types.mapNotNull { type -> counts[type.name]?.let { type to ProfileCount(type, it) } }.toMap()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
}
