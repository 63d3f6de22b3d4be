/*
 * Holds one option row of a contact filter: its key, display text and selection flags, plus an
 * optional parent key, currency, subtitle and parent MPValue. Every field except the two strings
 * is mutable, so selection and visibility can be changed in place.
 */
package com.zalvara.android.ui.match_pool_screens_soa.data.db.entity

import com.zalvara.android.ui.match_pool_screens_soa.model.MPValue

/**
 * With no arguments beyond the first three, an option is a selectable SELECTIONOPTION choice.
 */
data class ContactFilterSubValueModel(val keyValue: String, val display_value: String
                                 , var selected: Boolean, var selectable : Boolean = true, var subListParentKey: String? = null
                                 , var currency : String? = null, var subtitle : String? = null,
                                 var contentType : String = SELECTIONOPTION,
                                 var shouldShowRecommended : Boolean = false,
                                 var hasOtherOption : Boolean? = null,
                                 var parentMPV : MPValue? = null,
                                 var toShow : Boolean? = true) {
    /**
     * These are the values used for contentType; note that EMPTY_VIEW holds EMPTYVIEW, with no
     * underscore.
     */
    companion object {
        const val PARENTOPTION = "PARENTOPTION"
        const val SELECTIONOPTION = "SELECTIONOPTION"
        const val RADIOOPTION = "RADIOOPTION"
        const val RADIOOPTION2 = "RADIOOPTION2"
        const val PLACEHOLDEROPTION = "PLACEHOLDEROPTION"
        const val SUGGESTIONSOPTION = "SUGGESTIONSOPTION"
        const val EMPTY_VIEW = "EMPTYVIEW"
    }
}
