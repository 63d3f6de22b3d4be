/*
 * Waits half a second, then passes the possibly null action code to takeAppropriateAction.
 */
package com.zalvara.android.ui.inbox.stack

internal suspend fun StackInboxFragment.takeAppropriateActionAfterDelay(actionTaken: Int?) {
    kotlinx.coroutines.delay(500L)
    takeAppropriateAction(actionTaken)
}
