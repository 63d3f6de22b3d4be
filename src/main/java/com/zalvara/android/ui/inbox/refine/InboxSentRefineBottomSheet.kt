/*
 * Shows a bottom sheet for choosing a SentRefineType on the sent inbox, with radio labels worded
 * by a pronoun picked from a gender argument. newInstance puts the preselected type name and the
 * gender string into the arguments. onCreateView reads them, sets the labels, checks the
 * preselected button and then attaches the listeners. A selection reaches refineListener and
 * closes the sheet after 600 ms, while cancel calls onCancelListener and closes it at once.
 */
package com.zalvara.android.ui.inbox.refine

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bengalishaadi.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalvara.android.databinding.InboxSentRefineBottomSheetBinding
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *  BottomSheetDialogFragment for different types of refine filtering on Inbox (SENT) type.
 */
class InboxSentRefineBottomSheet : BottomSheetDialogFragment() {

    var refineListener: ((SentRefineType) -> Unit)? = null
    var onCancelListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ConnectBottomSheetTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val defaultFilterSelection = arguments?.getString(DEFAULT_FILTER_SELECTION)
            ?: SentRefineType.all.name

        // Without a gender argument the sheet behaves as for MALE, so the labels use "Her".
        val gender = arguments?.getString("gender")
            ?: GenderEnum.MALE.name
        val binding = InboxSentRefineBottomSheetBinding.inflate(layoutInflater, container, false)

        val genderEnum = GenderEnum.getEnum(gender)
        // Any gender other than MALE gets "Him". The pronoun fills the placeholder in both the
        // viewed and the not-viewed label strings.
        val pronoun by lazy { if (genderEnum == GenderEnum.MALE) "Her" else "Him" }

        binding.radioSentRefineViewed.text = getString(R.string.viewed_by_him_her, pronoun)
        binding.radioSentRefineNotViewed.text = getString(R.string.not_viewed_by_him_her, pronoun)

        // This when has no else, so it covers every SentRefineType entry, and a new entry must get
        // a branch here before the code compiles. An unknown name in the argument makes valueOf
        // throw.
        binding.radioGroup.check(
            when (SentRefineType.valueOf(defaultFilterSelection)) {
                SentRefineType.all -> binding.radioSentRefineAll.id
                SentRefineType.viewed -> binding.radioSentRefineViewed.id
                SentRefineType.not_viewed -> binding.radioSentRefineNotViewed.id
            }
        )

        // The listener is attached after the initial check, so preselecting a button does not
        // trigger a report and a dismissal.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                binding.radioSentRefineAll.id -> setRefineAndDismiss(SentRefineType.all)
                binding.radioSentRefineViewed.id -> setRefineAndDismiss(SentRefineType.viewed)
                binding.radioSentRefineNotViewed.id -> setRefineAndDismiss(SentRefineType.not_viewed)
            }
        }

        binding.cancelButton.setOnClickListener {
            onCancelListener?.invoke()
            this.dismiss()
        }

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * The coroutine belongs to lifecycleScope. If the fragment is destroyed during the wait, the
     * coroutine is cancelled and the choice is never reported.
     */
    private fun setRefineAndDismiss(value: SentRefineType) {
        lifecycleScope.launch {
            // Waits 600 ms before reporting the choice and dismissing
            delay(600L)
            refineListener?.invoke(value)
            this@InboxSentRefineBottomSheet.dismiss()
        }
    }

    companion object {
        private const val DEFAULT_FILTER_SELECTION = "DEFAULT_FILTER_SELECTION"
        fun newInstance(
            defaultFilterSelection: String,
            gender: String
        ): InboxSentRefineBottomSheet {
            return InboxSentRefineBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(DEFAULT_FILTER_SELECTION, defaultFilterSelection)
                    // The gender is stored under a literal key rather than a constant, so
                    // onCreateView must read the same "gender" key.
                    putString("gender", gender)
                }
            }
        }
    }


}
