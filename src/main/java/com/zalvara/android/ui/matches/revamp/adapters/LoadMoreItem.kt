package com.zalvara.android.ui.matches.revamp.adapters

import com.zalvara.android.ui.shared.list.ListItem

/** The last row of a list while its next page loads. */
object LoadMoreItem : ListItem
