package com.zalvara.android.ui.matches.revamp

/**
 * Implemented by a host of tabs: the position of the tab that is shown now.
 */
interface ICanProvideCurrentFragmentInPager {
    fun getCurrentPosition(): Int
}
