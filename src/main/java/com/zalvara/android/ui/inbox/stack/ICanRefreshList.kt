/*
 * Lets a caller ask an implementer to reload its list.
 */
package com.zalvara.android.ui.inbox.stack

interface ICanRefreshList {
    fun refreshList()
}
