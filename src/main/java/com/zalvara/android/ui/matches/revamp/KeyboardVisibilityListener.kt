package com.zalvara.android.ui.matches.revamp

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Listener class to get the keyboard is shown or not
 */
internal class KeyboardVisibilityListener(private val view : View, private val keyboardUp : () -> Unit, private val keyboardDown : () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        //r will be populated with the coordinates of your view that area still visible.
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)

        val heightDiff = view.rootView.height - r.bottom
        // Root 2000 px tall with visible bottom at 1200 gives 800, above 300 (15%), so keyboardUp
        // runs.
        if (heightDiff > view.rootView.height * 0.15) {
            //if more than 15% of the screen, its probably a keyboard...
            keyboardUp()
        } else {
            keyboardDown()
        }
    }
}
