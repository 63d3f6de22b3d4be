/*
 * Suspends for five seconds, then calls onTimeOut; if the coroutine is cancelled during the wait,
 * the callback is skipped.
 */
package com.zalvara.android.ui.inbox.stack

internal suspend fun runTimeOutAfterDelay(onTimeOut: () -> Unit) {
    kotlinx.coroutines.delay(5000L)
    onTimeOut()
}
