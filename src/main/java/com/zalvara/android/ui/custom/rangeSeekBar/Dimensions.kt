package com.zalvara.android.ui.custom.rangeSeekBar

import android.content.Context

/** This many dp in pixels on the context's screen. */
fun Int.toPx(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()
