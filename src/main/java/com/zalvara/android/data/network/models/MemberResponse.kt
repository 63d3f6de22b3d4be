package com.zalvara.android.data.network.models

/** The signed-in member as the server tells it. */
data class MemberResponse(val username: String = "", val gender: String = "", val premium: Boolean = false)
