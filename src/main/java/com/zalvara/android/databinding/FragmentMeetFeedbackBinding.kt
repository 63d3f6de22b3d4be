package com.zalvara.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.bengalishaadi.android.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.zalvara.android.ui.chat.meet.receivers.CallType

/**
 * Data binding of layout/fragment_meet_feedback, written by hand as the data binding compiler
 * would generate it: the `callType` variable sets the title and which reasons fit the call (the
 * video-quality reason only for a video call).
 */
class FragmentMeetFeedbackBinding(bindingComponent: DataBindingComponent?, root: View) :
    OneVariableBinding(bindingComponent, root) {

    @JvmField
    val btnClose: ImageButton = root.findViewById(R.id.btn_close)

    @JvmField
    val tvFeedbackTitle: TextView = root.findViewById(R.id.tv_feedback_title)

    @JvmField
    val ratingBar: RatingBar = root.findViewById(R.id.rating_bar)

    @JvmField
    val tvCurrentRating: TextView = root.findViewById(R.id.tv_current_rating)

    @JvmField
    val tvFeedbackProblemQuestion: TextView = root.findViewById(R.id.tv_feedback_problem_question)

    @JvmField
    val feedbackChipContainer: ChipGroup = root.findViewById(R.id.feedback_chip_container)

    @JvmField
    val chip1: Chip = root.findViewById(R.id.chip1)

    @JvmField
    val chip2: Chip = root.findViewById(R.id.chip2)

    @JvmField
    val chip3: Chip = root.findViewById(R.id.chip3)

    @JvmField
    val chip4: Chip = root.findViewById(R.id.chip4)

    @JvmField
    val chip5: Chip = root.findViewById(R.id.chip5)

    @JvmField
    val btnSubmit: Button = root.findViewById(R.id.btn_submit)

    var callType: CallType? = null
        set(value) {
            field = value
            changed()
        }

    override fun bindVariable() {
        val isAudio = callType == CallType.Audio
        tvFeedbackTitle.setText(if (isAudio) R.string.meet_feedback_title_audio else R.string.meet_feedback_title_video)
        chip1.visibility = if (isAudio) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * The layout's root is a merge (so that no view binding is generated for it); its one view
         * is inflated into a holder, taken out and bound through DataBindingUtil by its tag.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMeetFeedbackBinding {
            val holder = FrameLayout(inflater.context)
            inflater.inflate(R.layout.fragment_meet_feedback, holder, true)
            val root = holder.getChildAt(0)
            holder.removeView(root)
            if (attachToParent) parent?.addView(root)
            return DataBindingUtil.bind<FragmentMeetFeedbackBinding>(root)!!
        }
    }
}
