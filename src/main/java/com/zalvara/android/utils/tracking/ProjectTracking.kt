/*
 * Builds the map sent under the generic project-tracking schema: the enum constant's name as
 * project_name, the given action and bucket, and the stored member's username, which the injected
 * preference helper is asked for again on every call.
 */
package com.zalvara.android.utils.tracking

import com.zalvara.android.data.preference.AppPreferenceHelper
import javax.inject.Inject

/** Builds the payload of the generic project-tracking schema. */
class ProjectTracking @Inject constructor(
    private val preferenceHelper: AppPreferenceHelper
) {

    enum class ProjectNames {
        expiring_interest_inbox
    }

    fun getTrackingPayload(name: ProjectNames, action: String, bucket: String): Map<String, Any?> =
        mapOf(
            "project_name" to name.name,
            "action" to action,
            "bucket" to bucket,
            "username" to preferenceHelper.getMemberInfo().username
        )
}
