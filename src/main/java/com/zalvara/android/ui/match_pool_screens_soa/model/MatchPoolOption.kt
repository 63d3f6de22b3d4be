package com.zalvara.android.ui.match_pool_screens_soa.model

import com.zalvara.android.ui.match_pool_screens_soa.data.db.entity.ContactFilterSubValueModel

/**
 * One preference of the match pool (e.g. "diet", "country") as its screen shows it: [key] decides
 * how it is edited (see the rules in MatchPoolOptionUI.kt), [values] are its selectable options.
 */
data class MatchPoolOptionUI(
    val key: String,
    val label: String,
    val values: List<ContactFilterSubValueModel> = emptyList()
)

/**
 * A value of a match pool preference that opens a sub list (e.g. a country opening its states);
 * the sub list's options point back to it through ContactFilterSubValueModel.parentMPV.
 */
data class MPValue(
    val keyValue: String,
    val displayValue: String,
    var selected: Boolean = false,
    val subValues: List<ContactFilterSubValueModel> = emptyList()
)
