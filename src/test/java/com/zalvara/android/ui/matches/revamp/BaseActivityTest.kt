/*
 * Robolectric tests of BaseActivity through Host, a subclass whose only change is reporting
 * SCREEN.INBOX. The tests cover four behaviours. The stored entry point is restored after a short
 * pause and dropped after a long one. The event journey is carried onto started intents. Two
 * no-connectivity broadcasts produce a single toast. Keyboard up and down callbacks follow how
 * much of a root view its visible frame hides.
 */
package com.zalvara.android.ui.matches.revamp

import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.View
import com.bengalishaadi.android.R
import com.zalvara.android.data.preference.PreferenceUtil
import com.zalvara.android.idleFor
import com.zalvara.android.tracking.TrackingEventJourney
import com.zalvara.android.tracking.metadata.SCREEN
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.utils.constants.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    class Host : BaseActivity() {
        /**
         * INBOX is the screen that startedIntentsCarryTheJourney expects to be appended after
         * MAIN.
         */
        override fun getScreenID() = SCREEN.INBOX
    }

    private fun start(intent: Intent = Intent()) = Robolectric.buildActivity(Host::class.java, intent).setup()

    /** (holder, entry point still stored) after a pause. */
    private fun afterPause(minutes: Long): Pair<String?, Boolean> {
        val controller = start()
        val prefs = PreferenceUtil.getInstance(controller.get())
        // "push" is stored and the holder is set to "stale", so the returned holder shows whether
        // resume overwrote it.
        prefs.setPreference(AppConstants.EVTPTVAL, "push")
        AppConstants.EVTPTVAL_HOLDER = "stale"
        controller.pause()
        // The stored pause time is moved back by the given minutes, for example 10 becomes 600,000
        // ms. Resume then sees a pause that long. This relies on pause having written
        // "pause_time".
        prefs.setPreference("pause_time", prefs.getPreferenceLong("pause_time") - minutes * 60_000)
        controller.resume()
        return AppConstants.EVTPTVAL_HOLDER to prefs.hasContainedPreferenceKey(AppConstants.EVTPTVAL)
    }

    @Test
    fun entryPointIsRestoredUntil40MinutesOfPause() {
        // A 10-minute pause restores "push" and keeps the stored key. A 45-minute pause clears the
        // holder to "" and removes the key. The 40-minute limit lies between the two.
        assertEquals(listOf("push" to true, "" to false), listOf(10L, 45L).map(::afterPause))
    }

    @Test
    fun startedIntentsCarryTheJourney() {
        val launch = Intent().putExtra("evt_ref", "push").putExtra("profile_type", "received_inbox")
        // The launch intent carries a journey of [MAIN], a source of "push" and a profile type of
        // "received_inbox".
        BaseFragment.addEventJourney(launch, TrackingEventJourney(screens = listOf(SCREEN.MAIN.name)))
        val activity = start(launch).get()
        activity.startActivity(Intent())

        // The next started intent's extras must hold the journey with INBOX appended, and the
        // profile type and source copied from the launch extras.
        val journey = BaseFragment.fromBundle(shadowOf(activity).nextStartedActivity.extras)
        assertEquals(listOf("MAIN", "INBOX"), journey.screens)
        assertEquals("received_inbox" to "push", journey.profileType to journey.source)
    }

    @Test
    fun connectivityToastAndKeyboardListener() {
        val activity = start().get()
        repeat(2) {
            activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
            idleFor(10)
        }
        assertEquals(activity.getString(R.string.toast_internet_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())

        var bottom = 1200
        val root = object : View(activity) {
            // `bottom` is read on every call, so changing it later changes what the listener
            // measures on the next layout pass.
            override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 1000, bottom)
        }
        root.layout(0, 0, 1000, 2000)
        val events = mutableListOf<String>()
        activity.setKeyboardVisibilityListener(root, { events += "up" }, { events += "down" })
        // With the root 2000 high and the frame bottom at 1200, 800 px (40%) are hidden, which
        // gives "up".
        root.viewTreeObserver.dispatchOnGlobalLayout()
        bottom = 1700 // 15% hidden: not more
        root.viewTreeObserver.dispatchOnGlobalLayout()
        // Exactly one "up" then one "down", in that order.
        assertEquals(listOf("up", "down"), events)
    }
}
