package com.zalvara.android.ui.inbox.refine

/** The choices of the deleted requests' refine sheet, passed between screens by name. */
enum class DeletedRefineType {
    all,
    decline_by_me,
    decline_by_them,
    deleted
}
