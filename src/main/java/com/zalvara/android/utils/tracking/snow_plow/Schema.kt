package com.zalvara.android.utils.tracking.snow_plow

/** The schemas of the events sent to /track; the name goes in the body's "schema". */
enum class Schema {
    generic_project_tracking_schema,
    zalvara_meet_call_quality_rating_tracking_beat
}
