/*
 * Shows MeetFeedbackFragment for an audio call with a StandInServer running and checks how the
 * rating bar changes the label and the reason chips, what submitting sends to the tracking
 * endpoint, and that closing finishes the host.
 */
package com.zalvara.android.ui.chat.meet.ui

import android.os.Looper
import android.view.View
import com.zalvara.android.ui.chat.hostActivity
import com.zalvara.android.ui.chat.meet.receivers.CallType
import com.zalvara.android.waitUntil
import com.zalvara.stub.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeetFeedbackFragmentTest {

    private lateinit var server: StandInServer
    /**
     * Lazy, so the activity is built on first use inside a test, after the server has started.
     */
    private val host by lazy { hostActivity() }
    private var submitted = false

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun show(): MeetFeedbackFragment {
        // The callback only sets submitted, which the submit test reads.
        val sheet = MeetFeedbackFragment.newInstance(CallType.Audio, "ZA1001") { submitted = true }
        sheet.show(host.supportFragmentManager, "feedback")
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun lowRatingShowsReasonsAndHighRatingHidesThem() {
        val binding = show().binding
        assertEquals("How was your voice call?", binding.tvFeedbackTitle.text.toString())

        // Setting the rating from code fires the bar's listener, so the label and chips change at
        // once without idling.
        binding.ratingBar.rating = 2f
        assertEquals("Bad", binding.tvCurrentRating.text.toString())
        assertEquals(View.VISIBLE, binding.feedbackChipContainer.visibility)
        assertEquals(View.VISIBLE, binding.tvFeedbackProblemQuestion.visibility)
        assertEquals(View.VISIBLE, binding.btnSubmit.visibility)

        binding.ratingBar.rating = 5f
        assertEquals("Very Good", binding.tvCurrentRating.text.toString())
        assertEquals(View.GONE, binding.feedbackChipContainer.visibility)
        assertEquals(View.GONE, binding.tvFeedbackProblemQuestion.visibility)
    }

    @Test
    fun submitTracksRatingAndReasonsAndDismisses() {
        val binding = show().binding
        binding.ratingBar.rating = 2f
        binding.chip3.isChecked = true
        // The chip's tag is the reason value that goes into the tracked events.
        val reason = binding.chip3.tag.toString()

        binding.btnSubmit.performClick()
        // The sends run on a background scope, so the wait polls until three bodies have arrived.
        waitUntil { server.tracked.size >= 3 }

        // The beat is the body sent under the call-quality schema without an event key; its reason
        // holds the chosen reasons as one list string.
        val beat = server.tracked.single { it["schema"] == "zalvara_meet_call_quality_rating_tracking_beat" && it["event"] == null }
        assertEquals(2, (beat["rating"] as Number).toInt())
        assertEquals("[$reason]", beat["reason"])
        assertTrue(server.tracked.any { it["event"] == "meet_feedback_reason" && it["reason"] == reason })
        val rating = server.tracked.single { it["event"] == "meet_rating_submitted" }
        assertEquals(listOf(reason), rating["reasons"])
        assertEquals("ZA1001", rating["profile_id"])
        assertEquals("audio", rating["call_type"])
        assertTrue(submitted)
        // Submitting also removes the sheet from the fragment manager.
        assertNull(host.supportFragmentManager.findFragmentByTag("feedback"))
    }

    @Test
    fun closeFinishesTheHost() {
        show().binding.btnClose.performClick()

        // Close finishes the whole host activity, not just the sheet.
        assertTrue(host.isFinishing)
    }
}
