/*
 * Sends or withdraws one profile action for a StoppageController. submitAction builds the form
 * with controller.getActionParams, posts it asynchronously through the Retrofit client, and
 * reports back through controller.onActionResult. It counts success only when the body's status is
 * the string "200"; otherwise the body or the Throwable is passed on as the result. undoAction
 * changes only the profile's submitType, and only while it still holds this handler's type.
 */
package com.zalvara.android.ui.shared

import android.app.Activity
import com.zalvara.android.data.network.RetroFitRestClient
import com.zalvara.android.data.network.models.StatusResponse
import com.zalvara.android.data.network.models.stoppage.SelectStoppageModel
import com.zalvara.android.ui.stoppage.StoppageController
import com.zalvara.android.utils.ZalvaraUtils
import com.zalvara.android.utils.constants.ActivityResponseConstants.SUBMIT_TYPE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One pending action on a profile: [submitAction] sends it to the server, [undoAction] takes back
 * what choosing it set on the profile while nothing has been sent.
 */
class ActionHandler(
    private val submitType: SUBMIT_TYPE,
    private val controller: StoppageController,
    private val profile: SelectStoppageModel.Profile,
    private val activity: Activity?
) {

    fun submitAction() {
        // A profile without a username sends nothing, and the controller hears nothing back.
        val username = profile.username ?: return
        RetroFitRestClient.getClient()
            .profileAction(controller.getActionParams(username, submitType))
            .enqueue(object : Callback<StatusResponse> {
                override fun onResponse(call: Call<StatusResponse>, response: Response<StatusResponse>) {
                    val body = response.body()
                    // A response with no body, as with an HTTP error code, is reported as a
                    // failure with a null result.
                    controller.onActionResult(body?.status == "200", body)
                }

                override fun onFailure(call: Call<StatusResponse>, t: Throwable) {
                    // A failed call passes the Throwable itself as the result.
                    controller.onActionResult(false, t)
                }
            })
    }

    fun undoAction(source: String) {
        // A submitType that a different action has since set is left as it is.
        if (profile.submitType == submitType) {
            profile.submitType = null
        }
        ZalvaraUtils.showLog(TAG, "undo ${submitType.name} of ${profile.username} from $source")
    }

    companion object {
        private const val TAG = "ActionHandler"
    }
}
