package com.zalvara.android.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * A plain dialog without a frame that shows just the given drawable while something loads.
 */
class CustomProgressDialog(context: Context, @DrawableRes private val drawableRes: Int) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ImageView(context).apply { setImageResource(drawableRes) })
    }
}
