package com.zalvara.android.tracking

import java.io.Serializable

/**
 * The screens a member went through to reach the current one, carried from screen to screen in
 * intents and fragment arguments.
 */
data class TrackingEventJourney(
    val screens: List<String> = emptyList(),
    val profileType: String? = null,
    val tab: String? = null,
    val source: String? = null
) : Serializable
