package com.zalvara.android.ui.stoppage

/**
 * What a screen hears back about a profile action: the action chosen (and whether it may still be
 * undone within undoTime ms), and the server's answer once it is sent.
 */
interface ActionCallback {
    fun onActionCompleted(obj: Any?, makeUndoable: Boolean, undoTime: Int)
    fun onSuccess(obj: Any?)
    fun onError(obj: Any?)
}
