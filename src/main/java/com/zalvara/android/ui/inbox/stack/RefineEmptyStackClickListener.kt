/*
 * Runs the supplied callback in a coroutine on the fragment's lifecycle scope whenever the view is
 * clicked.
 */
package com.zalvara.android.ui.inbox.stack

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class RefineEmptyStackClickListener(
    private val fragment: StackInboxFragment,
    private val onClickAllRequest: () -> Unit
) : View.OnClickListener {
    /**
     * The clicked view is ignored, so every click triggers the same callback.
     */
    override fun onClick(v: View?) {
        fragment.lifecycleScope
            .launch {
                onClickAllRequest()
            }
    }
}
