package com.zalvara.android.utils.tracking.snow_plow

import com.zalvara.android.repo.profile.ProfileRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends tracking events to the server's /track in the background. The body is the payload with
 * the schema name under "schema". A failed send is dropped: tracking never breaks a screen.
 */
@Singleton
class SnowPlowKafkaTracker @Inject constructor(
    private val profileRepository: ProfileRepository
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun track(schema: Schema, payload: Map<String, Any?>) {
        val body = payload + (KEY_SCHEMA to schema.name)
        scope.launch {
            runCatching { profileRepository.track(body) }
        }
    }

    companion object {
        const val KEY_SCHEMA = "schema"
    }
}
