package com.zalvara.android.tracking.manager

/** Type of BaseActivity's tracker field; this part of the app sends its events through its trackers. */
class TrackerManager
