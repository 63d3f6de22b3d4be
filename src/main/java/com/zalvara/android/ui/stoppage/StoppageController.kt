package com.zalvara.android.ui.stoppage

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.zalvara.android.data.network.models.stoppage.SelectStoppageModel
import com.zalvara.android.ui.shared.ActionHandler
import com.zalvara.android.utils.constants.ActivityResponseConstants.SUBMIT_TYPE

/**
 * The stop page's requests: the parameters of its calls, and the action a tapped button names.
 * Undoable actions are only reported to [fragment] (it submits them when the undo delay ends);
 * the others are sent at once and then reported as not undoable.
 */
class StoppageController(private val fragment: ActionCallback, private val activity: Activity?) {

    var eventRef: String = ""
    var eventLocation: String = ""

    /** Extras of the last action (evt_ref, evt_loc, draft_message), sent along with it. */
    private var actionExtras: Bundle = Bundle()

    fun getStoppageParams(activity: Activity?): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["username"] = activity?.intent?.getStringExtra("username") ?: ""
        params["evt_ref"] = eventRef
        params["evt_loc"] = eventLocation
        return params
    }

    fun getProfileDetailParams(username: String, activity: Activity?): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["username"] = username
        params["evt_ref"] = eventRef
        params["evt_loc"] = eventLocation
        return params
    }

    /** The form of an action on [username]: its SUBMIT_TYPE name and the last action's extras. */
    fun getActionParams(username: String, submitType: SUBMIT_TYPE): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["username"] = username
        params["action"] = submitType.name
        params["evt_ref"] = actionExtras.getString("evt_ref") ?: eventRef
        params["evt_loc"] = actionExtras.getString("evt_loc") ?: eventLocation
        val draft = actionExtras.getString("draft_message")
        if (submitType == SUBMIT_TYPE.SEND_INTEREST && !draft.isNullOrEmpty()) {
            params["draft_message"] = draft
        }
        return params
    }

    /** Takes the action named by the tapped button's tag; an unknown label or no profile does nothing. */
    fun performAction(view: View, profile: SelectStoppageModel.Profile?, activity: Activity?, bundle: Bundle) {
        val submitType = submitTypeOf(view.tag as? String) ?: return
        if (profile == null) return
        actionExtras = bundle
        if (submitType in SENT_AT_ONCE) {
            ActionHandler(submitType, this, profile, activity ?: this.activity).submitAction()
            fragment.onActionCompleted(submitType, false, UNDO_TIME)
        } else {
            fragment.onActionCompleted(submitType, true, UNDO_TIME)
        }
    }

    /** Where the server's answer to a sent action goes. */
    fun onActionResult(success: Boolean, result: Any?) {
        if (success) fragment.onSuccess(result) else fragment.onError(result)
    }

    private fun submitTypeOf(label: String?): SUBMIT_TYPE? = when (label?.trim()?.lowercase()) {
        "accept" -> SUBMIT_TYPE.ACCEPT
        "decline" -> SUBMIT_TYPE.DECLINE
        "send interest", "send invitation", "connect" -> SUBMIT_TYPE.SEND_INTEREST
        "remind", "send reminder" -> SUBMIT_TYPE.REMINDER
        "skip", "ignore" -> SUBMIT_TYPE.IGNORE
        "cancel", "cancel invitation" -> SUBMIT_TYPE.CANCEL_YES
        "block" -> SUBMIT_TYPE.BLOCK_MISUSE
        "unblock" -> SUBMIT_TYPE.UNBLOCK_MEMBER
        "shortlist" -> SUBMIT_TYPE.SHORTLIST
        "report", "report misuse" -> SUBMIT_TYPE.ONLY_REPORT_MISUSE
        else -> null
    }

    companion object {
        /** How long (ms) the undo snackbar stays before the action is sent. */
        const val UNDO_TIME = 4000

        private val SENT_AT_ONCE = setOf(SUBMIT_TYPE.SHORTLIST, SUBMIT_TYPE.ONLY_REPORT_MISUSE)
    }
}
