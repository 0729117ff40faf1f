package com.caldalix.eentertainment.ui.common.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.ViewGroup

/**
 * Base of the app's bottom dialogs: the window sits at the bottom at full width, with a clear
 * background so only the subclass's own layout shows.
 */
abstract class BaseDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        val win = dialog?.window ?: return
        val params = win.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        win.attributes = params
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
