/*
 * Shows CannotMeetBottomSheet in a themed host activity and checks its texts, time row and image
 * for a female video call and a male audio call, and that the close button dismisses it and calls
 * the listener.
 */
package com.zalvara.android.ui.chat

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bengalishaadi.android.R
import com.zalvara.android.databinding.CannotMeetBottomSheetBinding
import com.zalvara.android.ui.chat.meet.receivers.CallType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A plain host for the meet sheets, with the app's theme. */
class MeetSheetHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the sheets' views inflate with the app's
        // attributes.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/**
 * Built through setup(), so the activity is resumed and its fragment manager can show dialogs at
 * once; the feedback fragment test uses it too.
 */
fun hostActivity(): MeetSheetHostActivity = Robolectric.buildActivity(MeetSheetHostActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
class CannotMeetBottomSheetTest {

    private fun show(gender: String, hideTime: Boolean, callType: CallType): Pair<CannotMeetBottomSheet, CannotMeetBottomSheetBinding> {
        val sheet = CannotMeetBottomSheet.newInstance("Ananya", gender, "7 PM - 9 PM", hideTime, callType)
        sheet.show(hostActivity().supportFragmentManager, "cannot_meet")
        // Showing commits asynchronously; idling the main looper creates the view before it is
        // bound.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet to CannotMeetBottomSheetBinding.bind(sheet.requireView())
    }

    // The resource id the ImageView's drawable was loaded from, which tells which image the call
    // type chose.
    private fun imageOf(binding: CannotMeetBottomSheetBinding) = shadowOf(binding.imageView.drawable).createdFromResId

    @Test
    fun showsHeadingTextsAndTimeForHerVideoCall() {
        val (_, binding) = show("female", hideTime = false, callType = CallType.Video)

        assertEquals("Ananya can't meet with you right now", binding.tvHeading.text.toString())
        // Gender female gives her in the texts; male in the other test gives him.
        assertEquals("We will let her know that you tried to call.", binding.tvDescription.text.toString())
        assertEquals("Her preferred time for calls", binding.tvDescription2.text.toString())
        assertEquals("7 PM - 9 PM", binding.tvSetting.text.toString())
        assertEquals(View.VISIBLE, binding.groupTimeSettings.visibility)
        assertEquals(R.drawable.ic_cant_zalvara_meet_2, imageOf(binding))
    }

    @Test
    fun hidesTimeWhenAskedShowsAudioImageAndCloses() {
        val (sheet, binding) = show("male", hideTime = true, callType = CallType.Audio)
        var dismissed = false
        sheet.setDismissListener { dismissed = true }

        assertEquals("We will let him know that you tried to call.", binding.tvDescription.text.toString())
        // hideTime true hides the group holding the preferred time.
        assertEquals(View.GONE, binding.groupTimeSettings.visibility)
        assertEquals(R.drawable.ic_cant_meet_audio, imageOf(binding))

        binding.closeButton.performClick()
        // Idling lets the dismissal run, so the listener has fired before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
    }
}
