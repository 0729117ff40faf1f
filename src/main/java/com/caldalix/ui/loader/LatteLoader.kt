package com.caldalix.ui.loader

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AppCompatDialog
import android.view.Window
import android.widget.ProgressBar

/**
 * The loading dialog shown around requests: showLoading opens a spinner over the screen,
 * stopLoading closes every one still open.
 */
object LatteLoader {

    private val LOADERS = ArrayList<AppCompatDialog>()

    fun showLoading(context: Context) {
        val dialog = AppCompatDialog(context)
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        LOADERS.add(dialog)
        dialog.show()
    }

    fun stopLoading() {
        for (dialog in LOADERS) {
            if (dialog.isShowing) dialog.cancel()
        }
        LOADERS.clear()
    }
}
