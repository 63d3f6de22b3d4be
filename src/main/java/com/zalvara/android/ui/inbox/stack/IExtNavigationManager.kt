package com.zalvara.android.ui.inbox.stack

import com.zalvara.android.utils.constants.AppConstants

/** Moves the member out of an empty inbox: to another requests tab or to their matches. */
interface IExtNavigationManager {
    fun redirectTo(subTab: AppConstants.REQUEST_SUB_TABS)
    fun redirectToMatches()
}
