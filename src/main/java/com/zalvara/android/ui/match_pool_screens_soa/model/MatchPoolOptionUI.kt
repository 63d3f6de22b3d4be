/*
 * Classifies a MatchPoolOptionUI only by comparing its key with fixed strings. Any key that is not
 * listed returns false, except in shouldUpdateChild, which returns true for every key but
 * marital_status.
 */
package com.zalvara.android.ui.match_pool_screens_soa.model

fun MatchPoolOptionUI.isSingleSelectionType(): Boolean {
    return this.key == "manglik" || this.key == "children"
}

/**
 * Checks the same two keys as isSingleSelectionType plus four more.
 */
fun MatchPoolOptionUI.isSingleSelectionTypeRedesign(): Boolean {
    return this.key == "manglik" || this.key == "children" || this.key == "disability" ||  this.key == "residency_status" || this.key == "gotra" || this.key == "diet"
}

fun MatchPoolOptionUI.shouldCallSuggestionsAPI(): Boolean {
    return this.key in listOf("country","district","mother_tongue","state","caste","education","community")
}

fun MatchPoolOptionUI.shouldShowPopup(): Boolean {
    return this.key == "residency_status" || this.key == "relationship"
}

fun MatchPoolOptionUI.shouldUpdateChild(): Boolean {
    return this.key != "marital_status"
}
