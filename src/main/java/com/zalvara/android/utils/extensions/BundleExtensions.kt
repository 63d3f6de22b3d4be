package com.zalvara.android.utils.extensions

import android.os.Bundle

/** The bundle's entries as a map. */
fun Bundle.toAnyMap(): Map<String, Any?> = keySet().associateWith { @Suppress("DEPRECATION") get(it) }
