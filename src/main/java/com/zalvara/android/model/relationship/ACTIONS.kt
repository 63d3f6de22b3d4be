package com.zalvara.android.model.relationship

/** What the member did to a request from a list row. */
enum class ACTIONS {
    ACCEPT,
    DECLINE,
    REMIND
}
