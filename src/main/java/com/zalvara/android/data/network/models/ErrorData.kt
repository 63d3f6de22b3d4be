package com.zalvara.android.data.network.models

/** Why the server refused a request, with the title and text to show for it. */
class ErrorData(
    val status_val: String? = null,
    val profileid: String? = null,
    val status_header: String? = null,
    val status_message: String? = null
)
