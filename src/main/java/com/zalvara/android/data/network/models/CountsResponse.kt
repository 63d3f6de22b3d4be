package com.zalvara.android.data.network.models

/** Counts keyed by profile type name. */
data class CountsResponse(val counts: Map<String, Int>? = null)
