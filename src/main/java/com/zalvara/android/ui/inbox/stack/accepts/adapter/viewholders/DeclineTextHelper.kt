/*
 * Sets the labels of two groups of call-to-action text views from an experiment bucket: bucket B
 * gets the chat and call strings, and every other bucket gets the write-message and view-contact
 * strings.
 */
package com.zalvara.android.ui.inbox.stack.accepts.adapter.viewholders

import android.widget.TextView
import com.bengalishaadi.android.R
import com.zalvara.android.ui.profile.itsamatch.ExperimentBucket

fun setAppropriateCtaTextForExperiment(
    declineCtaExperimentBucket: ExperimentBucket,
    writeMessageCtaText: List<TextView>,
    viewContactCtaText: List<TextView>,
) {
    // Each view looks up its string through its own context, so an empty list changes nothing.
    writeMessageCtaText.forEach { writeMsgCtaTextView ->
        writeMsgCtaTextView.text =
            if (declineCtaExperimentBucket == ExperimentBucket.B) {
                writeMsgCtaTextView.context.getString(R.string.zalvara_chat)
            } else {
                writeMsgCtaTextView.context.getString(R.string.cta_event_write_message)
            }
    }

    // Uses the same B-versus-rest split as the write-message views, so both groups switch
    // together.
    viewContactCtaText.forEach { viewContactCtaTextView ->
        viewContactCtaTextView.text =
            if (declineCtaExperimentBucket == ExperimentBucket.B) {
                viewContactCtaTextView.context.getString(R.string.cta_event_call)
            } else {
                viewContactCtaTextView.context.getString(R.string.cta_event_view_contact)
            }
    }
}
