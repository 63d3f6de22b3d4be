package com.zalvara.android.ui.inbox.stack

/**
 * The request stack inside [ExpiringInboxContainerFragment], which creates it without arguments:
 * like the switcher's stack it moves on to the filtered-out requests once the inbox runs out.
 * Accepts, declines, empty states and switching to the listing go to the container as parent.
 */
class ExpiringInterestStackFragment : StackInboxFragment() {

    override fun getTAG(): String = "ExpiringInterestStackFragment"

    override fun isFilteredOutAllowed(): Boolean = arguments?.getBoolean(ARG_ALLOW_FILTERED_OUT, true) ?: true
}
