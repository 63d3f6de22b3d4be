package com.zalvara.android.ui.inbox.refine

/** The choices of the sent requests' refine sheet, passed between screens by name. */
enum class SentRefineType {
    all,
    viewed,
    not_viewed
}
