/*
 * Robolectric tests of StopPageActivity, opened with a username extra against a StandInServer that
 * is fresh for each test. They cover several cases: the member's details, badge and photo; opening
 * one's own profile; closing on an unknown member or an HTTP error; the undo delay of the action
 * buttons, including a premium member's repeated tap; hidden and incorrect profile dialogs;
 * opening the profile detail screen; and shortlisting. open returns as soon as setup ends, while
 * loaded also waits for the bottom buttons to show. The extension helpers read texts, click views
 * and open profiles through the InterestStoppageFrag in stop_page_container.
 */
package com.zalvara.android.ui.stoppage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bengalishaadi.android.R
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.data.preference.PreferenceUtil
import com.zalvara.android.idleFor
import com.zalvara.android.ui.matches.BaseFragment
import com.zalvara.android.ui.profile.detail.ProfileDetailActivity3
import com.zalvara.android.utils.constants.AppConstants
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StopPageActivityTest {

    private lateinit var server: StandInServer
    /**
     * This is a getter, so every use asks RuntimeEnvironment again instead of keeping one test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(username: String): StopPageActivity = Robolectric.buildActivity(StopPageActivity::class.java,
        Intent(app, StopPageActivity::class.java).putExtra("username", username)).setup().get()

    /** The stop page once its content shows. */
    private fun loaded(username: String) = open(username).also { activity ->
        waitUntil { activity.findViewById<View>(R.id.container_bottom_btns).visibility == View.VISIBLE }
    }

    private fun StopPageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun StopPageActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The cast fails if stop_page_container holds another fragment.
     */
    private fun StopPageActivity.openProfile(id: String) =
        (supportFragmentManager.findFragmentById(R.id.stop_page_container) as InterestStoppageFrag).openProfile(id)

    /** Waits for the dialog titled [title], answers OK, and checks that no dialog is left showing. */
    private fun answerDialog(title: String) {
        // The `as?` and `?.` chain means that a non-alert dialog, or one not yet titled, simply
        // does not match yet instead of failing.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(100)
        // Every dialog shown so far must be closed, including ones from earlier in the same test.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun stoppageShowsTheMemberAndOwnProfileSignalsItsPanelAndCloses() {
        val activity = loaded("ZA1005")
        assertEquals("Rimi Chatterjee", activity.text(R.id.txt_display_name))
        assertEquals("29, 5' 4\", Bengali, Brahmin, Hindu, Banker, Siliguri", activity.text(R.id.txt_profile_other_info))
        // vip on a "select" page
        val badge = activity.findViewById<ImageView>(R.id.img_tag_type_based_on_membership)
        assertEquals(R.drawable.n_vip_badge_ic, shadowOf(badge.drawable).createdFromResId)
        assertEquals("Banker by day, singer by night.", activity.text(R.id.expandable_text))
        waitUntil { activity.findViewById<ImageView>(R.id.img_profile).drawable.javaClass.simpleName == "PicassoDrawable" }

        // Setting the logged-in username to ZA1000 makes opening ZA1000 one's own profile. That
        // must broadcast ACTION_OPEN_PANEL with panel MYPROFILE exactly once and finish the page.
        PreferenceUtil.getInstance(app).setPreference("logger_username", "ZA1000")
        activity.openProfile("ZA1000")
        val signal = shadowOf(app).broadcastIntents.single { it.action == BaseFragment.ACTION_OPEN_PANEL }
        assertEquals("MYPROFILE", signal.getStringExtra("panel"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownMemberOrAnHttpErrorClosesThePage() {
        val activity = open("ZA9999")
        waitUntil { activity.isFinishing }

        RetroFitRestClient.baseUrl += "missing/"
        val failed = open("ZA1001")
        waitUntil { failed.isFinishing }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun undoSendsNothingAndAnActionIsSentWhenTheDelayEnds() {
        val activity = loaded("ZA1001")
        // The left action is followed by a tap on the snackbar's undo. After twice the undo delay
        // and a real-time sleep, in which a request would have had time to arrive, the state must
        // still be "received".
        activity.click(R.id.btn_left_interest_stopppage)
        idleFor(100)
        activity.click(com.google.android.material.R.id.snackbar_action)
        idleFor(StoppageController.UNDO_TIME * 2L)
        Thread.sleep(300)
        idleFor(100)
        assertEquals("received", server.stateOf("ZA1001"))

        activity.click(R.id.btn_right_interest_stopppage)
        idleFor(100)
        assertEquals("Invitation accepted", activity.text(com.google.android.material.R.id.snackbar_text))
        // Just before the delay ends nothing has been sent yet. The accept arrives only
        // afterwards, and then the page finishes.
        idleFor(StoppageController.UNDO_TIME - 200L)
        assertEquals("received", server.stateOf("ZA1001"))
        waitUntil { server.stateOf("ZA1001") == "accepted" }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPremiumMembersRepeatedTapSendsOnlyTheLatestAction() {
        server.setPremium(true)
        val activity = loaded("ZA1001")
        waitUntil { AppConstants.isPremium(activity) }
        activity.click(R.id.btn_right_interest_stopppage)
        idleFor(StoppageController.UNDO_TIME / 2L)
        activity.click(R.id.btn_right_interest_stopppage)
        // By this point the first tap's full delay has passed by 500 ms. A state still "received"
        // shows that the first action was dropped, and only the second tap's action, ending at 1.5
        // × UNDO_TIME, accepts.
        idleFor(StoppageController.UNDO_TIME / 2L + 500)
        Thread.sleep(300)
        idleFor(100)
        assertEquals("received", server.stateOf("ZA1001"))
        waitUntil { server.stateOf("ZA1001") == "accepted" }
    }

    @Test
    fun hiddenProfileShowsItsDialogAndAVisibleOneOpens() {
        val activity = loaded("ZA1001")
        activity.openProfile("ZA1020")
        answerDialog("Hidden Profile")
        activity.openProfile("ZA9999")
        answerDialog("Incorrect Profile ID")
        assertFalse(activity.isFinishing)

        // The view-profile link must start ProfileDetailActivity3 for the single profile, with
        // type "def", source "stop_page-interest" and static true, and then finish.
        activity.click(R.id.txt_view_profile_sp)
        waitUntil { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileDetailActivity3::class.java.name, started.component?.className)
        assertEquals(arrayListOf("ZA1001"), started.getStringArrayListExtra("profiles"))
        assertEquals(listOf("ZA1001", "def", "stop_page-interest"),
            listOf("profile_id", "profile_type", "evt_ref").map { started.getStringExtra(it) })
        assertTrue(started.getBooleanExtra("static", false))

        // The captured intent is launched as is, to check that the detail screen loads the
        // member's name and info from it.
        val detail = Robolectric.buildActivity(ProfileDetailActivity3::class.java, started).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.txt_profile_detail_name).text.toString() == "Ananya Roy, 26" }
        assertEquals("5' 4\", Kolkata, Hindu, Teacher", detail.findViewById<TextView>(R.id.txt_profile_detail_info).text.toString())
    }

    @Test
    fun shortlistIsOfferedUntilTaken() {
        val activity = loaded("ZA1015")
        // The right label reads "Shortlist" while the member is not yet shortlisted.
        assertEquals("Shortlist", activity.text(R.id.btn_right_interest_stopppage))
        activity.click(R.id.btn_right_interest_stopppage)
        waitUntil { loaded("ZA1015").findViewById<View>(R.id.btn_right_interest_stopppage).visibility != View.VISIBLE }
    }
}
