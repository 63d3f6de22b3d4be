package com.zalvara.android.data.network.models

/** The server's answer to an action: status "200" when it was done. */
data class StatusResponse(val status: String = "", val message: String? = null)
