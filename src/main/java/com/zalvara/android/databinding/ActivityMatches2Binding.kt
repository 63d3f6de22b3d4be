package com.zalvara.android.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import com.bengalishaadi.android.R
import com.zalvara.android.ui.matches.revamp.MatchesHeaderData

/**
 * Data binding of layout/activity_matches_2, written by hand as the data binding compiler would
 * generate it: the `header` variable fills the header title and sub text (hidden without one).
 * Obtained through DataBindingUtil.setContentView via androidx.databinding.DataBinderMapperImpl.
 */
class ActivityMatches2Binding(bindingComponent: DataBindingComponent?, root: View) :
    OneVariableBinding(bindingComponent, root) {

    @JvmField
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)

    @JvmField
    val flContainer: FrameLayout = root.findViewById(R.id.fl_container)

    @JvmField
    val tvHeaderTitle: TextView = root.findViewById(R.id.tv_header_title)

    @JvmField
    val tvHeaderSubText: TextView = root.findViewById(R.id.tv_header_sub_text)

    var header: MatchesHeaderData? = null
        set(value) {
            field = value
            changed()
        }

    override fun bindVariable() {
        val subText = header?.subText
        tvHeaderTitle.text = header?.title
        tvHeaderSubText.text = subText
        tvHeaderSubText.visibility = if (subText == null) View.GONE else View.VISIBLE
    }
}
