package com.caldalix.eentertainment.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * The soft keyboard counts as shown when it hides more than 200 dp of the window's bottom.
     */
    fun isSoftInputVisible(activity: Activity): Boolean {
        val decorView = activity.window.decorView
        val frame = Rect()
        decorView.getWindowVisibleDisplayFrame(frame)
        val hidden = decorView.rootView.height - frame.bottom
        return hidden > 200 * activity.resources.displayMetrics.density
    }

    /** Hides the soft keyboard from the focused view, or from the window when none has focus. */
    fun hideSoftInput(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows the soft keyboard for the focused view. */
    fun showSoftInput(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
