package com.zalvara.android.data.parcelable_object

import com.zalvara.android.utils.constants.AppConstants

/** Where the shown data came from: a PANEL_ITEMS ordinal and the position in that source. */
class ServerDataState {
    @JvmField
    var source: Int = AppConstants.PANEL_ITEMS.INBOX.ordinal

    @JvmField
    var position: Int = 0
}
