package com.zalvara.android.ui.inbox.stack

import android.os.Build

/** Runs [block] only on Lollipop (API 21) and above, where the bar's avatar animations run. */
inline fun forLollipopAndAbove(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        block()
    }
}
