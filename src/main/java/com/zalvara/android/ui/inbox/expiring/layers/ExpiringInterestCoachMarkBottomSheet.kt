/*
 * Shows the coach mark as a bottom sheet that is only built through launch, which puts the count
 * and text in the fragment arguments and sets the dismiss callback and cancelable flag on the new
 * instance. onCreateView reads the arguments back to fill a plural title and the explanation, and
 * the OK button dismisses the sheet. On dismissal the callback runs and is then cleared.
 */
package com.zalvara.android.ui.inbox.expiring.layers

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.bengalishaadi.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalvara.android.databinding.LayoutExpiringCoachmarkBinding

/** Introduces the expiring bar: how many requests expire soon and what to do about them. */
class ExpiringInterestCoachMarkBottomSheet : BottomSheetDialogFragment() {

    /**
     * Held only by this instance, not in the arguments; cleared after it runs, so it fires at most
     * once.
     */
    private var onDismissListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutExpiringCoachmarkBinding.inflate(inflater, container, false)
        // getInt gives 0 when the argument is missing.
        val count = requireArguments().getInt(ARG_COUNT)
        // orEmpty turns a missing text into an empty one, which the default explanation below
        // replaces.
        val text = requireArguments().getString(ARG_TEXT).orEmpty()
        // count is both the quantity that picks the plural form and the format argument, so a
        // count of 3 picks the plural form and fills its placeholder with 3.
        binding.txtCoachmarkTitle.text = resources.getQuantityString(R.plurals.expiring_coachmark_title, count, count)
        // An empty text gives the default explanation.
        binding.txtCoachmarkText.text = text.ifBlank { getString(R.string.expiring_coachmark_text) }
        binding.btnCoachmarkOk.setOnClickListener { dismiss() }
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
        onDismissListener = null
    }

    companion object {
        const val TAG = "ExpiringCoachMark"
        private const val ARG_COUNT = "count"
        private const val ARG_TEXT = "text"

        /** Does nothing once the manager's state is saved, as a sheet cannot be shown then. */
        fun launch(
            onDismiss: () -> Unit,
            fragmentManager: FragmentManager,
            count: Int,
            text: String,
            cancelable: Boolean
        ) {
            if (fragmentManager.isStateSaved) return
            val sheet = ExpiringInterestCoachMarkBottomSheet().apply {
                // Arguments are restored when the system recreates the sheet; the listener set
                // next is not part of them.
                arguments = bundleOf(ARG_COUNT to count, ARG_TEXT to text)
                onDismissListener = onDismiss
                isCancelable = cancelable
            }
            sheet.show(fragmentManager, TAG)
        }
    }
}
