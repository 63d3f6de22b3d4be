package com.zalvara.android.utils.constants

object ActivityResponseConstants {
    /** The actions a member takes on a profile. */
    enum class SUBMIT_TYPE {
        SEND_INTEREST,
        SMS,
        PHONE_NO,
        ACCEPT,
        DECLINE,
        IGNORE,
        REMINDER,
        REMINDER_YES,
        CANCEL_YES,
        BLOCK_MISUSE,
        UNBLOCK_MEMBER,
        SHORTLIST,
        ONLY_REPORT_MISUSE
    }
}
