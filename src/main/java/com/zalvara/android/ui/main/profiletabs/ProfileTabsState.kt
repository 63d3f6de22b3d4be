/*
 * Holds a profile tab's title text and its item count.
 */
package com.zalvara.android.ui.main.profiletabs

data class ProfileTabsState(val title: String, val count: Int)
