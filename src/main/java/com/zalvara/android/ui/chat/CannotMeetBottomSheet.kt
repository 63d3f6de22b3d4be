/*
 * Shows a bottom sheet telling the user that a profile cannot meet right now. It uses gendered
 * wording, shows the preferred call time, and picks an icon by call type. newInstance packs the
 * display values into the fragment arguments under string keys, and onCreateView reads them back
 * by the same keys. onDismiss then runs an optional callback registered through
 * setDismissListener.
 */
package com.zalvara.android.ui.chat

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bengalishaadi.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalvara.android.databinding.CannotMeetBottomSheetBinding
import com.zalvara.android.ui.chat.meet.receivers.CallType
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import com.zalvara.android.ui.profile.detail.data.getHimOrHer
import com.zalvara.android.ui.profile.detail.data.getHisOrHer

class CannotMeetBottomSheet : BottomSheetDialogFragment() {

    /**
     * Kept only in memory and not in the arguments, so it must be set again on any new instance of
     * the fragment.
     */
    private var dismissListener: (() -> Unit)? = null

    fun setDismissListener(listener: (() -> Unit)?) {
        this.dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Zalvara_BottomSheet_ZalvaraMeet)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = CannotMeetBottomSheetBinding.inflate(inflater, container, false)
        val profileName = arguments?.getString("profile_name")
        val timeToCall = arguments?.getString("time_to_call")
        // The non-null assertion needs arguments to be set, as newInstance does.
        val hideTime = arguments?.getBoolean("hide_time", false)!!
        // With no call type given it falls back to Video, which selects the video icon below.
        val callType = arguments?.getParcelable<CallType>("call_type") ?: CallType.Video
        // Requires the profile_gender argument to be present.
        val gender = arguments?.getString("profile_gender")!!.let { GenderEnum.getEnum(it) }
        binding.imageView.setImageResource(if (callType == CallType.Video) R.drawable.ic_cant_zalvara_meet_2 else R.drawable.ic_cant_meet_audio)

        val letHimOrHer = getString(R.string.let_him_or_her_know, gender.getHimOrHer())
        // Capitalised because the possessive pronoun opens the sentence.
        val himOrHerTiming = getString(R.string.him_or_her_preferred_timing, gender.getHisOrHer().capitalize())

        binding.tvDescription.text = letHimOrHer
        binding.tvDescription2.text = himOrHerTiming
        binding.tvHeading.text = getString(R.string.cant_meet_with_you, profileName)
        binding.tvSetting.text = timeToCall
        // GONE drops the whole time group from the layout instead of leaving blank space.
        binding.groupTimeSettings.visibility = if (hideTime) View.GONE else View.VISIBLE
        binding.closeButton.setOnClickListener { this.dismissAllowingStateLoss() }
        binding.doneButton.setOnClickListener { this.dismissAllowingStateLoss() }
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, not just the two buttons, because it hangs off onDismiss.
        dismissListener?.invoke()
    }

    companion object {
        fun newInstance(
            profileDisplayName: String,
            gender: String,
            timeSettings: String,
            hideTime: Boolean,
            callType: CallType
        ): CannotMeetBottomSheet {
            val fragment = CannotMeetBottomSheet()
            val args = Bundle()
            // These keys must match the ones read in onCreateView.
            args.putString("profile_name", profileDisplayName)
            args.putString("profile_gender", gender)
            args.putString("time_to_call", timeSettings)
            args.putBoolean("hide_time", hideTime)
            args.putParcelable("call_type", callType)
            fragment.arguments = args
            return fragment
        }
    }
}
