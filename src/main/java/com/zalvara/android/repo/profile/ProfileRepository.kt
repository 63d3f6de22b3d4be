package com.zalvara.android.repo.profile

import android.app.Application
import com.google.gson.Gson
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.data.network.models.StatusResponse
import com.zalvara.android.data.preference.AppPreferenceHelper
import com.zalvara.android.data.preference.MemberInfo
import com.zalvara.android.repo.profile.data.ProfileSummary
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** One page of a listing and the listing's total on the server. */
data class PaginatedPage(val total: Int = 0, val profiles: List<ProfileSummary> = emptyList())

/** Received requests that expire soon: how many, how many today, and photos of the first ones. */
data class ExpiringInfo(val count: Int = 0, val today: Int = 0, val photos: List<String> = emptyList())

/**
 * The signed-in member's profiles and requests on the server. Every call throws an IOException
 * carrying the server's message (or the network's) when it fails; every profile it has seen is
 * kept for [cached].
 */
@Singleton
class ProfileRepository @Inject constructor(private val application: Application) {

    private val cache = ConcurrentHashMap<String, ProfileSummary>()

    suspend fun page(type: ProfileTypeConstants, page: Int, size: Int): PaginatedPage {
        val result = call { profiles(type.name, page, size) }
        result.profiles.forEach { cache[it.id] = it }
        return result
    }

    fun cached(id: String): ProfileSummary? = cache[id]

    suspend fun profile(id: String): ProfileSummary = call { profile(id) }.also { cache[it.id] = it }

    suspend fun accept(id: String): String = call { accept(id) }.status

    suspend fun decline(id: String): String = call { decline(id) }.status

    suspend fun remind(id: String): String = call { remind(id) }.status

    suspend fun block(id: String): String = call { block(id) }.status

    /**
     * Reads the signed-in member and stores it: AppPreferenceHelper keeps it under the keys the
     * app reads ("logger_username", the gender, AppConstants.PREF_IS_PREMIUM).
     */
    suspend fun member(): MemberInfo {
        val me = call { me() }
        val info = MemberInfo(me.username, me.gender, me.premium)
        AppPreferenceHelper.getInstance(application).setMemberInfo(info)
        return info
    }

    suspend fun expiring(): ExpiringInfo = call { expiring() }

    suspend fun track(body: Map<String, Any?>) {
        call { track(body) }
    }

    private suspend fun <T> call(block: suspend RetroFitRestClient.RetroApiInterface.() -> T): T =
        try {
            RetroFitRestClient.getClient().block()
        } catch (e: HttpException) {
            throw IOException(serverMessage(e), e)
        }

    private fun serverMessage(e: HttpException): String {
        val body = try {
            e.response()?.errorBody()?.string()
        } catch (io: IOException) {
            null
        }
        val message = try {
            Gson().fromJson(body, StatusResponse::class.java)?.message
        } catch (parse: RuntimeException) {
            null
        }
        return message ?: "Server error ${e.code()}"
    }
}
