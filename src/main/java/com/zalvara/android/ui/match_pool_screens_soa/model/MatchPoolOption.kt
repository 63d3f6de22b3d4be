package com.zalvara.android.ui.match_pool_screens_soa.model

/**
 * One preference of the match pool (e.g. "diet", "country"); [key] decides how it is edited (see
 * the rules in MatchPoolOptionUI.kt).
 */
data class MatchPoolOptionUI(val key: String)

/**
 * A value of a match pool preference that opens a sub list (e.g. a country opening its states);
 * the sub list's options point back to it through ContactFilterSubValueModel.parentMPV.
 */
data class MPValue(val keyValue: String)
