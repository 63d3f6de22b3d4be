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
import com.zalvara.android.ui.main.MainActivity
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.utils.constants.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    class JourneyActivity : BaseActivity() {
        override fun getScreenID() = SCREEN.INBOX
    }

    private val prefs get() = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Pauses a BaseActivity with entry point "push" stored, moves the pause time it wrote back by
     * the given minutes (app code reads the real clock) and resumes it; the holder after resume.
     */
    private fun holderAfterPause(minutes: Long): String? {
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        prefs.setPreference(AppConstants.EVTPTVAL, "push")
        AppConstants.EVTPTVAL_HOLDER = "stale"
        controller.pause()
        prefs.setPreference("pause_time", prefs.getPreferenceLong("pause_time") - minutes * 60_000)
        controller.resume()
        return AppConstants.EVTPTVAL_HOLDER
    }

    @Test
    fun entryPointIsRestoredAfterAShortPause() {
        assertEquals("push", holderAfterPause(10))
        assertTrue(prefs.hasContainedPreferenceKey(AppConstants.EVTPTVAL))
    }

    @Test
    fun entryPointIsClearedAfterFortyMinutes() {
        assertEquals("", holderAfterPause(45))
        assertFalse(prefs.hasContainedPreferenceKey(AppConstants.EVTPTVAL))
    }

    @Test
    fun startedIntentsCarryTheJourneyContinuedWithThisScreen() {
        val launch = Intent(RuntimeEnvironment.getApplication(), JourneyActivity::class.java)
            .putExtra("evt_ref", "push")
            .putExtra("profile_type", "received_inbox")
        BaseFragment.addEventJourney(launch, TrackingEventJourney(screens = listOf(SCREEN.MAIN.name)))
        val activity = Robolectric.buildActivity(JourneyActivity::class.java, launch).setup().get()

        activity.startActivity(Intent(activity, MainActivity::class.java))

        val journey = BaseFragment.fromBundle(shadowOf(activity).nextStartedActivity.extras)
        assertEquals(listOf("MAIN", "INBOX"), journey.screens)
        assertEquals("received_inbox", journey.profileType)
        assertEquals("push", journey.source)
    }

    @Test
    fun connectivityLossShowsTheToastOnceUntilResumed() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val lost = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)

        activity.sendBroadcast(lost)
        idleFor(10)
        activity.sendBroadcast(lost)
        idleFor(10)

        assertEquals(activity.getString(R.string.toast_internet_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun keyboardListenerReportsUpAboveFifteenPercentAndDownOtherwise() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        var visibleBottom = 0
        val root = object : View(activity) {
            override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 1000, visibleBottom)
        }
        root.layout(0, 0, 1000, 2000)
        val events = mutableListOf<String>()
        activity.setKeyboardVisibilityListener(root, { events += "up" }, { events += "down" })

        visibleBottom = 1200
        root.viewTreeObserver.dispatchOnGlobalLayout()
        visibleBottom = 1700 // 300 px hidden: exactly 15%, not more
        root.viewTreeObserver.dispatchOnGlobalLayout()

        assertEquals(listOf("up", "down"), events)
    }
}
