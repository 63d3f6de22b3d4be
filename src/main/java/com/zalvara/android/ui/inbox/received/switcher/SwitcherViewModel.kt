package com.zalvara.android.ui.inbox.received.switcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvara.android.data.preference.AppPreferenceHelper
import javax.inject.Inject

/**
 * Decides whether the received tab shows the stack or the listing. The last choice is kept in
 * preferences, so the tab opens on it next time; the stack is shown until a choice is made.
 */
class SwitcherViewModel @Inject constructor(
    private val preferenceHelper: AppPreferenceHelper
) : ViewModel() {

    enum class SwitcherState { Stack, Listing }

    sealed class SwitcherAction {
        object Load : SwitcherAction()
        object SwitchToListing : SwitcherAction()
        object SwitchToQR : SwitcherAction()
    }

    private val _state = MutableLiveData<SwitcherState>()
    val state: LiveData<SwitcherState> = _state

    fun dispatch(action: SwitcherAction) {
        when (action) {
            SwitcherAction.Load -> _state.value = savedState()
            SwitcherAction.SwitchToListing -> switchTo(SwitcherState.Listing)
            SwitcherAction.SwitchToQR -> switchTo(SwitcherState.Stack)
        }
    }

    private fun savedState(): SwitcherState {
        val saved = preferenceHelper.getString(KEY_SWITCHER_STATE, SwitcherState.Stack.name)
        return SwitcherState.values().firstOrNull { it.name == saved } ?: SwitcherState.Stack
    }

    private fun switchTo(state: SwitcherState) {
        preferenceHelper.setString(KEY_SWITCHER_STATE, state.name)
        // The host replaces its child on every value, so an unchanged state is not posted again.
        if (_state.value != state) {
            _state.value = state
        }
    }

    companion object {
        const val KEY_SWITCHER_STATE = "inbox_switcher_state"
    }
}
