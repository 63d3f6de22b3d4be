package com.zalvara.android.data.network

import android.os.Handler
import android.os.Looper
import com.zalvara.android.data.network.models.CountsResponse
import com.zalvara.android.data.network.models.MemberResponse
import com.zalvara.android.data.network.models.ProfileDetailModel
import com.zalvara.android.data.network.models.StatusResponse
import com.zalvara.android.data.network.models.stoppage.SelectStoppageModel
import com.zalvara.android.repo.profile.ExpiringInfo
import com.zalvara.android.repo.profile.PaginatedPage
import com.zalvara.android.repo.profile.data.ProfileSummary
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * The app's one client for its server. The server's address is a setting: the system property
 * "zalvara.base_url" or, in tests and at start, whatever [baseUrl] is set to; the client is built
 * again when it changes. Call callbacks arrive on the main thread; suspend calls resume on the
 * caller's dispatcher.
 */
object RetroFitRestClient {

    private var client: RetroApiInterface? = null

    @JvmStatic
    var baseUrl: String = System.getProperty("zalvara.base_url", "http://127.0.0.1:8080/")
        @Synchronized set(value) {
            field = if (value.endsWith("/")) value else "$value/"
            client = null
        }

    @JvmStatic
    @Synchronized
    fun getClient(): RetroApiInterface = client ?: build(baseUrl).also { client = it }

    private fun build(url: String): RetroApiInterface {
        val http = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(http)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RetroApiInterface::class.java)
    }

    interface RetroApiInterface {

        /** The stop page of one member; params hold "username" among others. */
        @FormUrlEncoded
        @POST("stoppage")
        fun loadSelectedStoppage(@FieldMap params: Map<String, String>): Call<SelectStoppageModel>

        @FormUrlEncoded
        @POST("profile/details/{language}")
        fun loadProfileDetails(
            @Path("language") language: String,
            @FieldMap params: Map<String, String>
        ): Call<ProfileDetailModel>

        @FormUrlEncoded
        @POST("profile/details")
        fun loadProfileDetails(@FieldMap params: Map<String, String>): Call<ProfileDetailModel>

        /** An action on a member: params "username" and "action" (a SUBMIT_TYPE name). */
        @FormUrlEncoded
        @POST("profile/action")
        fun profileAction(@FieldMap params: Map<String, String>): Call<StatusResponse>

        @GET("me")
        suspend fun me(): MemberResponse

        @GET("profiles")
        suspend fun profiles(
            @Query("type") type: String,
            @Query("page") page: Int,
            @Query("size") size: Int
        ): PaginatedPage

        @GET("profiles/{id}")
        suspend fun profile(@Path("id") id: String): ProfileSummary

        @POST("profiles/{id}/accept")
        suspend fun accept(@Path("id") id: String): StatusResponse

        @POST("profiles/{id}/decline")
        suspend fun decline(@Path("id") id: String): StatusResponse

        @POST("profiles/{id}/remind")
        suspend fun remind(@Path("id") id: String): StatusResponse

        @POST("profiles/{id}/block")
        suspend fun block(@Path("id") id: String): StatusResponse

        /** types: profile type names joined by ",". */
        @GET("counts")
        suspend fun counts(@Query("types") types: String): CountsResponse

        @GET("expiring")
        suspend fun expiring(): ExpiringInfo

        @POST("track")
        suspend fun track(@Body body: Map<String, @JvmSuppressWildcards Any?>): StatusResponse
    }
}
