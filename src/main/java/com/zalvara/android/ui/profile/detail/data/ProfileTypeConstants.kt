/*
 * Other code uses these constant names as strings: they are stored in arguments and matched back
 * by name. Renaming a constant changes those stored values.
 */
package com.zalvara.android.ui.profile.detail.data

/**
 * The listings of profiles the server serves, by name.
 */
enum class ProfileTypeConstants {
    def,
    received_inbox,
    received_filtered_out,
    received_premium,
    received_matching,
    received_expiring,
    received_all,
    received_preferred,
    received_filtered,
    sent_all,
    sent_viewed,
    sent_not_viewed,
    accepted,
    deleted_all,
    deleted_deleted,
    deleted_declined_by_them,
    deleted_declined_by_me,
    my_matches
}
