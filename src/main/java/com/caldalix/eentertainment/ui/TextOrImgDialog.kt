/*
 * A bottom-anchored, full-width dialog with three buttons: fabText and fabImg each close the
 * dialog and then run their own callback, and fabBack only closes it. The callbacks are kept in
 * lateinit fields that newInstance fills.
 */
package com.caldalix.eentertainment.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.caldalix.eentertainment.R

class TextOrImgDialog : DialogFragment(), View.OnClickListener {
    /**
     * Both callbacks may stay unset, so onClick checks isInitialized before calling either one.
     */
    private lateinit var mOnTextClick: () -> Unit
    private lateinit var mOnImgClick: () -> Unit

    companion object {
        /**
         * Sets both callbacks. An instance made with the bare constructor has them uninitialised,
         * and tapping fabText or fabImg then only closes the dialog.
         */
        fun newInstance(onTextClick: () -> Unit, onImgClick: () -> Unit): TextOrImgDialog {
            val textOrImgDialog = TextOrImgDialog()
            textOrImgDialog.mOnTextClick = onTextClick
            textOrImgDialog.mOnImgClick = onImgClick
            return textOrImgDialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_text_or_img, container, false)
        view.findViewById<FloatingActionButton>(R.id.fabText).setOnClickListener(this)
        view.findViewById<FloatingActionButton>(R.id.fabImg).setOnClickListener(this)
        view.findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(this)
        return view
    }

    /**
     * The dialog's window exists by onStart, so its attributes can be changed here. It is pinned
     * to the bottom edge, stretched to full width, and given a transparent background so only the
     * inflated layout is drawn.
     */
    override fun onStart() {
        super.onStart()
        val win = dialog.window
        val params = win.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        win.attributes = params
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onClick(v: View?) {
        // A null view, or any id other than the three buttons, falls through and nothing happens.
        when (v?.id) {
            R.id.fabImg -> {
                // Dismiss comes before the callback, so the callback runs while the dialog is
                // already closing.
                dismiss()
                if (::mOnImgClick.isInitialized) mOnImgClick()
            }
            R.id.fabText -> {
                dismiss()
                if (::mOnTextClick.isInitialized) mOnTextClick()
            }
            R.id.fabBack -> dismiss()
        }
    }
}
