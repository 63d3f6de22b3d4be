/*
 * Shows a bottom sheet with a radio group for choosing one of four DeletedRefineType filters, with
 * the option passed in the arguments checked at start. Callers receive results through two
 * listener properties. Choosing an option reports its type after a short delay and then dismisses
 * the sheet, while the confirm button calls only the confirm listener and dismisses it. If a
 * listener is null nothing is reported, but the sheet still dismisses.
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
import com.zalvara.android.databinding.LayoutInboxDeletedRefineBinding
import com.zalvara.android.ui.profile.detail.data.GenderEnum
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InboxDeletedRefineBottomSheet : BottomSheetDialogFragment() {
    /**
     * The caller sets this, and it is invoked from a coroutine after the delay in
     * setRefineAndDismiss.
     */
    var onRefineSelectedListener: ((type:DeletedRefineType) -> Unit?)? = null
    var onConfirmListener: (() -> Unit?)? = null

    companion object {
        /**
         * defaultFilterSelection must be the name of a DeletedRefineType constant, because
         * onCreateView parses it with valueOf.
         */
        fun newInstance(
            defaultFilterSelection: String,
            gender: String
        ) = InboxDeletedRefineBottomSheet().apply {
            arguments = Bundle().apply {
                putString("DEFAULT_FILTER_SELECTION", defaultFilterSelection)
                putString("gender", gender)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ConnectBottomSheetTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument falls back to all, but a string that is not a constant name makes
        // valueOf below throw IllegalArgumentException.
        val defaultSelection = arguments?.getString("DEFAULT_FILTER_SELECTION") ?: DeletedRefineType.all.name
        // A missing gender argument defaults to MALE.
        val gender = arguments?.getString("gender") ?: GenderEnum.MALE.name
        val binding = LayoutInboxDeletedRefineBinding.inflate(layoutInflater,container, false)

        val genderEnum = GenderEnum.getEnum(gender)
        // When getEnum gives MALE the label reads "Her", and for any other result it reads "Him".
        val pronoun by lazy { if (genderEnum == GenderEnum.MALE) "Her" else "Him" }
        binding.radioDeletedRefineDeclinedByThem.text = getString(R.string.declined_cancelled_by_him_her, pronoun)

        val defaultOption = when (DeletedRefineType.valueOf(defaultSelection)) {
            DeletedRefineType.all -> binding.radioDeletedRefineAll.id
            DeletedRefineType.decline_by_me -> binding.radioDeletedRefineDeclineByMe.id
            DeletedRefineType.decline_by_them -> binding.radioDeletedRefineDeclinedByThem.id
            DeletedRefineType.deleted -> binding.radioDeletedRefineDeleted.id
        }
        // The default option is checked before the listener is attached, so this preselection does
        // not trigger setRefineAndDismiss.
        binding.radioGroupDeletedRefine.check(defaultOption)
        binding.radioGroupDeletedRefine.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                binding.radioDeletedRefineAll.id -> {
                    setRefineAndDismiss(DeletedRefineType.all)
                }
                binding.radioDeletedRefineDeclineByMe.id -> {
                    setRefineAndDismiss(DeletedRefineType.decline_by_me)
                }
                binding.radioDeletedRefineDeclinedByThem.id -> {
                   setRefineAndDismiss(DeletedRefineType.decline_by_them)
                }
                binding.radioDeletedRefineDeleted.id -> {
                    setRefineAndDismiss(DeletedRefineType.deleted)
                }
            }
        }

        // Confirm does not pass the current selection; it only calls onConfirmListener.
        binding.btnConfirm.setOnClickListener {
            onConfirmListener?.invoke()
            dismiss()
        }

        return binding.root
    }

    /**
     * The coroutine is tied to lifecycleScope, so if the fragment is destroyed within the 600 ms
     * the listener is never called.
     */
    private fun setRefineAndDismiss(type:DeletedRefineType) {
        lifecycleScope.launch {
            delay(600)
            onRefineSelectedListener?.invoke(type)
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
