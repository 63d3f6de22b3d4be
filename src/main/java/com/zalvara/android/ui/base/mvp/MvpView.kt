/*
 * A presenter's view: loading indicator on and off, and a message by string resource id.
 */
package com.zalvara.android.ui.base.mvp

interface MvpView {
    fun showLoading()
    fun hideLoading()
    fun showMessage(messageRes: Int)
}
