/*
 * Shows a bottom sheet where the user rates a call from one to five stars, may pick problem
 * reasons, and submits. newInstance places the call type and profile id in the arguments, and the
 * lazy properties read them back. The rating bar listener sets selectedRating, the quality label
 * and which sections are visible. The chip listeners keep selectedReasons in step with the checked
 * chips. Submitting sends tracking built from both values, then runs onSubmitted and dismisses,
 * while closing dismisses and finishes the host activity.
 */
package com.zalvara.android.ui.chat.meet.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bengalishaadi.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalvara.android.databinding.FragmentMeetFeedbackBinding
import com.zalvara.android.di.AppComponentInjector
import com.zalvara.android.feature.meet.data.tracking.voip.VoipMeetTracker
import com.zalvara.android.feature.meet.presentation.feedback.tracking.RatingSubmissionTracker
import com.zalvara.android.ui.chat.ChatFeedbackTracker
import com.zalvara.android.ui.chat.meet.receivers.CallType
import com.zalvara.android.ui.chat.meet.utils.setWhiteNavigationBar
import com.zalvara.android.utils.tracking.snow_plow.Schema
import javax.inject.Inject

class MeetFeedbackFragment : BottomSheetDialogFragment(),
    RatingSubmissionTracker {

    val TAG = "MeetFeedbackFragment"
    lateinit var binding: FragmentMeetFeedbackBinding
    @Inject
    lateinit var feedbackTracker: ChatFeedbackTracker
    @Inject
    lateinit var meetTrackerVOIP: VoipMeetTracker
    /**
     * Stays 0 until the rating bar reports a non-zero rating, and then holds the whole stars of
     * that rating.
     */
    private var selectedRating = 0
    private var selectedReasons: MutableList<String> = mutableListOf()

    /**
     * The elvis covers both missing arguments and a missing key, so this always yields a value and
     * falls back to Video.
     */
    private val callType: CallType? by lazy {
        arguments?.getParcelable(CALLTYPE_KEY) ?: CallType.Video
    }

    private val profileId: String? by lazy {
        arguments?.getString("profileid")
    }
    /**
     * Set only by newInstance and not kept in the arguments, so an instance created any other way
     * runs this empty default.
     */
    private var onSubmitted: () -> Unit = { }

    /**
     * Indexed by stars minus one, for example 2 stars gives index 1, "Bad".
     */
    private val callQualities =
        listOf("Very Bad", "Bad", "Average", "Good", "Very Good")

    private fun closeActivity() {
        requireActivity().finish()
    }

    private fun hideFeedbackForm() {
        binding.tvFeedbackProblemQuestion.visibility = View.GONE
        binding.feedbackChipContainer.visibility = View.GONE
    }

    private fun showFeedbackForm() {
        binding.tvFeedbackProblemQuestion.visibility = View.VISIBLE
        binding.feedbackChipContainer.visibility = View.VISIBLE
    }


    private fun showSubmitButton() {
        binding.tvCurrentRating.visibility = View.VISIBLE
        binding.btnSubmit.visibility = View.VISIBLE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both calls run before any view or dialog work, so the style is set before the dialog is
        // built and the trackers are injected before the submit path uses them.
        setStyle(STYLE_NORMAL, R.style.Theme_Zalvara_BottomSheet_ZalvaraMeet)
        AppComponentInjector.getComponent().inject(this)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMeetFeedbackBinding.inflate(inflater, container, false)
        binding.callType = callType
        // The navigation bar call runs only on API 27 and above, and only if the dialog already
        // exists at this point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            dialog?.let { setWhiteNavigationBar(it) }
        }
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing skips tracking and the onSubmitted callback and also finishes the hosting
        // activity.
        binding.btnClose.setOnClickListener {
            dismiss()
            closeActivity()
        }


        setupChipListeners()

        // Tracking runs first, so it reads the rating and reasons before the callback and the
        // dismissal.
        binding.btnSubmit.setOnClickListener {
            sendTrackingInfo()
            onSubmitted()
            dismiss()
        }
        // For example, 2.5 stars truncates to 2 and shows "Bad" with the reason chips, and 4.0
        // gives "Good" and hides them.
        binding.ratingBar.setOnRatingBarChangeListener { rb, rating, _ ->

            if (rating != 0.0f) {
                selectedRating = rating.toInt()
                // One star is the first label and five the last; any index past the end falls back
                // to the last label.
                binding.tvCurrentRating.text = callQualities.getOrElse(rating.toInt() - 1) {
                    callQualities.last()
                }
                showSubmitButton()
                if (rating > 3.0) {
                    hideFeedbackForm()
                } else {
                    showFeedbackForm()
                }
            } else {
                // A zero rating is pushed back to one star, which calls this listener again with
                // 1.
                binding.ratingBar.setRating(1f)

            }
        }

    }

    /**
     * Every chip adds its tag string when checked and removes the first matching entry when
     * unchecked. Hiding the form leaves the chips and this list as they are.
     */
    private fun setupChipListeners() {
        binding.chip1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                selectedReasons.add(buttonView.tag.toString())
            } else {
                selectedReasons.removeAt(selectedReasons.indexOf(buttonView.tag.toString()))
            }
        }
        binding.chip2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                selectedReasons.add(buttonView.tag.toString())
            } else {
                selectedReasons.removeAt(selectedReasons.indexOf(buttonView.tag.toString()))
            }
        }
        binding.chip3.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                selectedReasons.add(buttonView.tag.toString())
            } else {
                selectedReasons.removeAt(selectedReasons.indexOf(buttonView.tag.toString()))
            }
        }
        binding.chip4.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                selectedReasons.add(buttonView.tag.toString())
            } else {
                selectedReasons.removeAt(selectedReasons.indexOf(buttonView.tag.toString()))
            }
        }
        binding.chip5.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                selectedReasons.add(buttonView.tag.toString())
            } else {
                selectedReasons.removeAt(selectedReasons.indexOf(buttonView.tag.toString()))
            }
        }

    }

    private fun sendTrackingInfo() {
        // Tracking info via beat. The reasons are hidden above three stars, so none are sent then.
        val reasons = if (selectedRating > 3) emptyList() else selectedReasons
        // The rating goes as an Int, and the reasons go as the list's toString text.
        feedbackTracker.track(
            Schema.zalvara_meet_call_quality_rating_tracking_beat, mapOf(
                Pair(TRACKINGRATINGKEY, selectedRating),
                Pair(TRACKINGREASONSKEY, reasons.toString())

            )
        )
        feedbackTracker.trackFeedbackReasons(reasons)

        // callType always has a value, so in practice this check depends on profileId. The lazy
        // values cannot change after the check, so the assertions that follow hold.
        if (callType != null && profileId != null) {
            trackRatingSubmission(callType!!, reasons, profileId!!, selectedRating)
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val CALLTYPE_KEY = "call_type"
        const val TRACKINGRATINGKEY = "rating"
        const val TRACKINGREASONSKEY = "reason"
        /**
         * The callback is attached directly to the new instance, while the call type and receiver
         * profile id go into the arguments bundle read by the lazy properties.
         */
        fun newInstance(
            callType: CallType, receiverProfileId: String, onSubmitted: () -> Unit
        ): MeetFeedbackFragment {
            val fragment = MeetFeedbackFragment()
            fragment.onSubmitted = onSubmitted
            fragment.arguments = bundleOf(
                CALLTYPE_KEY to callType,
                "profileid" to receiverProfileId
            )
            return fragment
        }
    }


}
