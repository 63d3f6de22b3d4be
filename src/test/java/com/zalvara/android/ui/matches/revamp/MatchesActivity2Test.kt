/*
 * Robolectric tests of MatchesActivity2 against a StandInServer that is fresh for each test. The
 * activity is launched either from the intent that goToMyMatches starts or with a profile_type
 * extra. The tests then check the header title and profile count, the extras handed to its
 * fragment, and the listed rows against the server's own listing. They also check that the first
 * back press only shows the rating prompt and the second one finishes.
 */
package com.zalvara.android.ui.matches.revamp

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bengalishaadi.android.R
import com.zalvara.android.ui.app_rating.AppRatingDialog
import com.zalvara.android.ui.profile.detail.data.ProfileTypeConstants
import com.zalvara.android.utils.goToMyMatches
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MatchesActivity2Test {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Launches any intent. The overload below builds one for MatchesActivity2 with profile_type
     * set to the enum's name and lets the caller add extras.
     */
    private fun launch(intent: Intent): MatchesActivity2 =
        Robolectric.buildActivity(MatchesActivity2::class.java, intent).setup().get()

    private fun launch(type: ProfileTypeConstants, extras: Intent.() -> Unit = {}): MatchesActivity2 =
        launch(Intent(RuntimeEnvironment.getApplication(), MatchesActivity2::class.java)
            .putExtra("profile_type", type.name).apply(extras))

    @Test
    fun myMatchesHeaderShowsTitleAndProfileCount() {
        val app = RuntimeEnvironment.getApplication()
        // goToMyMatches runs on the application, and nextStartedActivity captures the intent it
        // started. That real navigation intent is then launched.
        app.goToMyMatches()
        val activity = launch(shadowOf(app).nextStartedActivity)
        val count = server.ids(ProfileTypeConstants.my_matches).size

        // The expected subtext comes from the server's own listing, for example 12 ids gives "(12
        // Profiles)".
        waitUntil { activity.binding.tvHeaderSubText.text.toString() == "($count Profiles)" }
        assertEquals("My Matches", activity.binding.tvHeaderTitle.text.toString())
        assertEquals(View.VISIBLE, activity.binding.tvHeaderSubText.visibility)
    }

    @Test
    fun headerHasNoSubTextForATypeWithoutProfiles() {
        val activity = launch(ProfileTypeConstants.def)

        // The test waits for the title first, so the GONE check runs after the header has loaded,
        // not before it was filled.
        waitUntil { activity.binding.tvHeaderTitle.text.isNotEmpty() }
        assertEquals("Matches", activity.binding.tvHeaderTitle.text.toString())
        assertEquals(View.GONE, activity.binding.tvHeaderSubText.visibility)
    }

    @Test
    fun fragmentGetsTheExtrasAndListsTheProfiles() {
        val activity = launch(ProfileTypeConstants.my_matches) {
            putExtra("profile_id", "ZA1021")
            putExtra("from_listing", true)
            putExtra("source", "inbox")
        }
        // The cast fails if the activity holds another fragment type.
        val fragment = activity.matchesFragment as MatchesFragment2
        val args = fragment.requireArguments()

        assertEquals(ProfileTypeConstants.my_matches, fragment.getProfileType())
        assertEquals("ZA1021", args.getString("profile_id"))
        assertTrue(args.getBoolean("from_listing"))
        assertEquals("inbox", args.getString("source"))
        val rows = fragment.requireView().findViewById<View>(R.id.rv_matches) as RecyclerView
        // The row count must reach the full size of the server's my_matches listing.
        waitUntil { rows.adapter!!.itemCount == server.ids(ProfileTypeConstants.my_matches).size }
    }

    @Test
    fun firstBackShowsTheRatingPromptAndTheNextFinishes() {
        val activity = launch(ProfileTypeConstants.my_matches)

        // The first back press must show the dialog tagged AppRatingDialog.TAG and keep the
        // activity open. The second press finishes it, so the order of the presses matters.
        activity.onBackPressed()
        waitUntil { activity.supportFragmentManager.findFragmentByTag(AppRatingDialog.TAG) != null }
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
