package com.zalvara.android.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bengalishaadi.android.R

/**
 * A text collapsed to [COLLAPSED_LINES] lines; a tap on it (or on its toggle image) expands it,
 * and the next tap collapses it again. Its layout holds a TextView `expandable_text` and an
 * ImageView `expand_collapse`; both are created here when the layout leaves them out.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), View.OnClickListener {

    interface OnExpandStateChangeListener {
        fun onExpandStateChanged(textView: TextView, isExpanded: Boolean)
    }

    private lateinit var textView: TextView
    private lateinit var toggleView: ImageView
    private var expanded = false
    private var listener: OnExpandStateChangeListener? = null

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findChildren()
    }

    private fun findChildren() {
        if (::textView.isInitialized) return
        textView = findViewById<TextView>(R.id.expandable_text) ?: TextView(context).also {
            it.id = R.id.expandable_text
            addView(it)
        }
        toggleView = findViewById<ImageView>(R.id.expand_collapse) ?: ImageView(context).also {
            it.id = R.id.expand_collapse
            addView(it)
        }
        textView.setOnClickListener(this)
        toggleView.setOnClickListener(this)
        applyState()
    }

    fun setText(text: CharSequence?) {
        findChildren()
        expanded = false
        textView.text = text
        applyState()
    }

    fun setOnExpandStateChangeListener(listener: OnExpandStateChangeListener?) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        expanded = !expanded
        applyState()
        listener?.onExpandStateChanged(textView, expanded)
    }

    private fun applyState() {
        textView.maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        toggleView.rotation = if (expanded) 180f else 0f
    }

    companion object {
        const val COLLAPSED_LINES = 4
    }
}
