/*
 * Fixes which option keys each MatchPoolOptionUI predicate accepts by running the predicate over
 * one list of nine keys. filter keeps the list's order, so every expected list must follow that
 * same order.
 */
package com.zalvara.android.ui.match_pool_screens_soa.model

import org.junit.Assert.assertEquals
import org.junit.Test

class MatchPoolOptionRulesTest {

    /**
     * "diet" and "Diet" are both present because case decides some answers. The redesign rule
     * takes only "diet", while shouldUpdateChild takes both. "marital_status" passes none of the
     * five rules.
     */
    private fun keysWhere(rule: MatchPoolOptionUI.() -> Boolean): List<String> =
        listOf("manglik", "children", "diet", "Diet", "gotra", "residency_status", "relationship", "caste", "marital_status")
            .filter { MatchPoolOptionUI(it).rule() }

    @Test
    fun keysDecideHowAnOptionIsEdited() {
        assertEquals(listOf("manglik", "children"), keysWhere { isSingleSelectionType() })
        assertEquals(listOf("manglik", "children", "diet", "gotra", "residency_status"), keysWhere { isSingleSelectionTypeRedesign() })
        assertEquals(listOf("caste"), keysWhere { shouldCallSuggestionsAPI() })
        assertEquals(listOf("residency_status", "relationship"), keysWhere { shouldShowPopup() })
        assertEquals(listOf("manglik", "children", "diet", "Diet", "gotra", "residency_status", "relationship", "caste"),
            keysWhere { shouldUpdateChild() })
    }
}
