package com.zalvara.android.ui.shared.list

/**
 * A row of a list shown through adapter delegates; each delegate picks the rows of its own type.
 */
interface ListItem
