/*
 * Shows a bottom sheet of radio buttons for choosing a StackInboxViewModel.RefineType on the
 * inbox, and reports the choice through callbacks. newInstance stores the preselected type and the
 * types to enable as enum names in the arguments. onCreateView reads them back, checks the
 * matching button and enables the listed ones, and only then attaches the listeners. Picking a
 * button reports the type to refineListener and closes the sheet after a 600 ms wait. The cancel
 * button calls onCancelListener and closes it at once.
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
import com.zalvara.android.databinding.InboxRefineBottomSheetBinding
import com.zalvara.android.ui.inbox.stack.StackInboxViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *  BottomSheetDialogFragment for different types of refine filtering on Inbox.
 */
class InboxRefineBottomSheet : BottomSheetDialogFragment() {

    /**
     * The host sets these callbacks after creation. They are plain fields outside the arguments
     * bundle, so an instance that the system recreates starts with both null, and each callback is
     * then skipped.
     */
    var refineListener: ((StackInboxViewModel.RefineType) -> Unit)? = null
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

        // A missing argument falls back to all. A present argument must be an exact RefineType
        // name, because valueOf below throws IllegalArgumentException for anything else.
        val defaultFilterSelection = arguments?.getString(DEFAULT_FILTER_SELECTION)
            ?: StackInboxViewModel.RefineType.all.name

        val enabledFiltersAsStrings = arguments?.getStringArrayList(ENABLED_OPTIONS_FILTER_SELECTION) ?: listOf()

        val binding = InboxRefineBottomSheetBinding.inflate(layoutInflater, container, false)

        // The button is checked before the change listener is attached, so showing the preselected
        // type does not itself report a choice and close the sheet.
        binding.radioGroup.check(
            when (StackInboxViewModel.RefineType.valueOf(defaultFilterSelection)) {
                StackInboxViewModel.RefineType.all -> binding.radioRefineAll.id
                StackInboxViewModel.RefineType.premium -> binding.radioRefinePremium.id
                StackInboxViewModel.RefineType.filtered -> binding.radioRefineFilteredOut.id
                StackInboxViewModel.RefineType.preferred -> binding.radioRefinePreferred.id
                // Any other refine type is shown on the "All" button
                else -> binding.radioRefineAll.id
            }
        )

        // This loop only turns listed buttons on. A button missing from the list keeps the enabled
        // state its layout gives it, and an empty list changes nothing.
        for (filterString in enabledFiltersAsStrings) {
            val enabledFilter = StackInboxViewModel.RefineType.valueOf(filterString)
            val enabledView = when (enabledFilter) {
                StackInboxViewModel.RefineType.all -> binding.radioRefineAll
                StackInboxViewModel.RefineType.premium -> binding.radioRefinePremium
                StackInboxViewModel.RefineType.filtered -> binding.radioRefineFilteredOut
                StackInboxViewModel.RefineType.preferred -> binding.radioRefinePreferred
                else -> binding.radioRefineAll
            }
            enabledView.isEnabled = true
        }

        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                binding.radioRefineAll.id -> setRefineAndDismiss(StackInboxViewModel.RefineType.all)
                binding.radioRefinePremium.id -> setRefineAndDismiss(StackInboxViewModel.RefineType.premium)
                binding.radioRefinePreferred.id -> setRefineAndDismiss(StackInboxViewModel.RefineType.preferred)
                binding.radioRefineFilteredOut.id -> setRefineAndDismiss(StackInboxViewModel.RefineType.filtered)
            }
        }

        // Cancel reports before it closes the sheet, and it skips the 600 ms delay that a
        // selection goes through.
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
     * The coroutine runs in lifecycleScope. If the fragment is destroyed during the wait, the
     * coroutine is cancelled, and neither the callback nor dismiss runs.
     */
    private fun setRefineAndDismiss(value: StackInboxViewModel.RefineType) {
        lifecycleScope.launch {
            // Waits 600 ms before reporting the choice and dismissing
            delay(600L)
            refineListener?.invoke(value)
            this@InboxRefineBottomSheet.dismiss()
        }
    }

    companion object {
        private const val DEFAULT_FILTER_SELECTION = "DEFAULT_FILTER_SELECTION"
        private const val ENABLED_OPTIONS_FILTER_SELECTION = "ENABLED_OPTIONS_FILTER_SELECTION"
        fun newInstance(
            defaultFilterSelection: String,
            enabledOptions: List<StackInboxViewModel.RefineType>
        ): InboxRefineBottomSheet {

            // Each type is stored by its name, so premium becomes "premium", and onCreateView
            // turns each name back into a type with valueOf.
            val enabledFiltersAsStrings = enabledOptions.map { it.name }

            return InboxRefineBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(DEFAULT_FILTER_SELECTION, defaultFilterSelection)
                    putStringArrayList(ENABLED_OPTIONS_FILTER_SELECTION, ArrayList(enabledFiltersAsStrings))
                }
            }
        }
    }
}
