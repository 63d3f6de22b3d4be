package com.zalvara.android.ui.chat.meet.utils

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

/**
 * Gives the sheet's window a white navigation bar with dark buttons, so the bar matches the
 * sheet's white background.
 */
@RequiresApi(Build.VERSION_CODES.O_MR1)
fun setWhiteNavigationBar(dialog: Dialog) {
    val window = dialog.window ?: return
    window.navigationBarColor = Color.WHITE
    window.decorView.systemUiVisibility =
        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
}
