package com.zalvara.android.data.network.models.stoppage

import com.zalvara.android.utils.constants.ActivityResponseConstants.SUBMIT_TYPE

/**
 * Answer of the stoppage call: status "200" with the member's profile and the two action labels
 * (left, right) the request's state allows; "101" with an error message; anything else closes
 * the stop page.
 */
class SelectStoppageModel(
    val status: String = "",
    val expdt: String? = null,
    val data: Data? = null
) {
    class Data(
        val headerTitle: String? = null,
        /** "select" for select and vip members. */
        val type: String? = null,
        val profile: Profile? = null,
        val actions: List<String>? = null,
        val error: Error? = null
    )

    class Error(val message: String? = null)

    class Profile(
        val username: String? = null,
        val display_name: String? = null,
        val age: String? = null,
        val height: String? = null,
        val mothertongue: String? = null,
        val caste: String? = null,
        val religion: String? = null,
        val occupation: String? = null,
        val currentresidence: String? = null,
        /** "", "select", "plus" or "vip". */
        val membership: String? = null,
        /** null without a photo; "password" when the photo is protected. */
        val photograph_status: String? = null,
        val image_path: String? = null,
        val gender: String? = null,
        val aboutyourself: String? = null,
        val draft_message: String? = null
    ) {
        /** The action taken on this profile on the stop page; never sent by the server. */
        @Transient
        var submitType: SUBMIT_TYPE? = null
    }
}
