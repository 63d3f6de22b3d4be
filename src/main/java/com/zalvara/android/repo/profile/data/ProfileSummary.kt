package com.zalvara.android.repo.profile.data

/**
 * One member as the listings show them. state is the signed-in member's request with them
 * ("received", "sent", "accepted", "declined_by_me", "declined_by_them", "deleted"), "" when none.
 */
data class ProfileSummary(
    val id: String = "",
    val name: String = "",
    val age: Int = 0,
    val height: String = "",
    val city: String = "",
    val religion: String = "",
    val occupation: String = "",
    /** null when the member has no photo. */
    val photo: String? = null,
    val gender: String = "",
    val premium: Boolean = false,
    val state: String = ""
)
