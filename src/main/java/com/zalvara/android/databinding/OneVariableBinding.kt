package com.zalvara.android.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * What the two hand-written data bindings share: one variable, whose change binds at once
 * through [changed]; [bindVariable] sets the views from it.
 */
abstract class OneVariableBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    private var dirty = false

    init {
        root.tag = null
        setRootTag(root)
        invalidateAll()
    }

    protected abstract fun bindVariable()

    protected fun changed() {
        dirty = true
        executePendingBindings()
    }

    override fun executeBindings() {
        dirty = false
        bindVariable()
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
