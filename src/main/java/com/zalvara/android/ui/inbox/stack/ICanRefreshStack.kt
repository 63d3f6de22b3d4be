/*
 * Lets a parent reload the stack; StackInboxFragment implements this.
 */
package com.zalvara.android.ui.inbox.stack

interface ICanRefreshStack {
    fun refreshStack()
}
