package com.zalvara.android.ui.matches.revamp

/**
 * What the matches header shows; no sub text hides the sub text line.
 */
data class MatchesHeaderData(val title: String, val subText: String?)
