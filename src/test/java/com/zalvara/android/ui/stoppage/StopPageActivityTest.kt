package com.zalvara.android.ui.stoppage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bengalishaadi.android.R
import com.zalvara.android.data.preference.PreferenceUtil
import com.zalvara.android.idleFor
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.ProfileDetailActivity3
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StopPageActivityTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun open(username: String): StopPageActivity =
        Robolectric.buildActivity(StopPageActivity::class.java,
            Intent(app, StopPageActivity::class.java).putExtra("username", username)).setup().get()

    /** Opens the stop page of [username] and waits until its content is shown. */
    private fun loaded(username: String): StopPageActivity = open(username).also { activity ->
        waitUntil { activity.findViewById<View>(R.id.container_bottom_btns).visibility == View.VISIBLE }
    }

    private fun StopPageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun StopPageActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.stop_page_container) as InterestStoppageFrag

    @Test
    fun stoppageShowsTheMemberWithBadgeDetailsAndAbout() {
        val activity = loaded("ZA1005")

        assertEquals("Rimi Chatterjee", activity.text(R.id.txt_display_name))
        assertEquals("Rimi has invited you to connect", activity.text(R.id.txt_header_title))
        assertEquals("29, 5' 4\", Bengali, Brahmin, Hindu, Banker, Siliguri", activity.text(R.id.txt_profile_other_info))
        // A "select" page of a vip member shows the vip badge instead of the select one.
        val badge = activity.findViewById<ImageView>(R.id.img_tag_type_based_on_membership)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(R.drawable.n_vip_badge_ic, shadowOf(badge.drawable).createdFromResId)
        assertEquals("About Her", activity.text(R.id.txt_about_label))
        assertEquals("Banker by day, singer by night.", activity.text(R.id.expandable_text))
        assertEquals("Decline", activity.text(R.id.btn_left_interest_stopppage))
        assertEquals("Accept", activity.text(R.id.btn_right_interest_stopppage))
    }

    @Test
    fun unknownMemberClosesThePage() {
        val activity = open("ZA9999")
        waitUntil { activity.isFinishing }
    }

    @Test
    fun actionIsSubmittedOnlyWhenTheUndoDelayEnds() {
        val activity = loaded("ZA1001")
        activity.findViewById<View>(R.id.btn_right_interest_stopppage).performClick()
        idleFor(100)

        assertEquals("Invitation accepted", activity.text(com.google.android.material.R.id.snackbar_text))
        assertFalse(activity.findViewById<View>(R.id.btn_left_interest_stopppage).isEnabled)
        idleFor(StoppageController.UNDO_TIME - 200L)
        assertEquals("received", server.stateOf("ZA1001"))

        waitUntil { server.stateOf("ZA1001") == "accepted" }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun undoSendsNothingAndKeepsThePageOpen() {
        val activity = loaded("ZA1003")
        activity.findViewById<View>(R.id.btn_left_interest_stopppage).performClick()
        idleFor(100)
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idleFor(StoppageController.UNDO_TIME * 2L)
        Thread.sleep(300)
        idleFor(100)

        assertEquals("received", server.stateOf("ZA1003"))
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<View>(R.id.btn_right_interest_stopppage).isEnabled)
    }

    @Test
    fun viewProfileOpensTheDetailScreenWithItsExtras() {
        val activity = loaded("ZA1001")
        activity.findViewById<View>(R.id.txt_view_profile_sp).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileDetailActivity3::class.java.name, started.component?.className)
        assertEquals("ZA1001", started.getStringExtra("profile_id"))
        assertEquals(arrayListOf("ZA1001"), started.getStringArrayListExtra("profiles"))
        assertEquals("def", started.getStringExtra("profile_type"))
        assertEquals("stop_page-interest", started.getStringExtra("evt_ref"))
        assertTrue(started.getBooleanExtra("static", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ownProfileSignalsTheMyProfilePanelAndCloses() {
        PreferenceUtil.getInstance(app).setPreference("logger_username", "ZA1000")
        val activity = loaded("ZA1001")
        activity.fragment().openProfile("ZA1000")

        val signal = shadowOf(app).broadcastIntents.single { it.action == BaseFragment.ACTION_OPEN_PANEL }
        assertEquals("MYPROFILE", signal.getStringExtra("panel"))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun hiddenProfileShowsItsDialogAndStays() {
        val activity = loaded("ZA1001")
        activity.fragment().openProfile("ZA1020")
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }

        assertDialog("Hidden Profile", "This member has chosen to hide their profile.")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unknownProfileAsksForAValidId() {
        val activity = loaded("ZA1001")
        activity.fragment().openProfile("ZA9999")
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }

        assertDialog("Incorrect Profile ID", "Please enter a valid Profile ID.")
        assertFalse(activity.isFinishing)
    }

    private fun assertDialog(title: String, message: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString())
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
    }
}
