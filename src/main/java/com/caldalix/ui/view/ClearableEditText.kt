/*
 * Builds the row in code, with the input first and a borderless close-icon button after it. A text
 * watcher on the input shows or hides the button on each change. Tapping the button empties the
 * input, and that same watcher then hides the button again.
 */
package com.caldalix.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * An input with a clear button at its end; the button shows only while there is text and empties
 * the input when tapped.
 */
class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /**
     * Public so that hosts read and set the text directly; the watcher reacts to setText from code
     * as well as to typing, so the button stays in step.
     */
    val editText = EditText(context)

    private val mBtnClear = ImageButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Width 0 with weight 1 gives the input all the width the button leaves free.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        mBtnClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        mBtnClear.background = null
        mBtnClear.contentDescription = "清除"
        // Hidden at first because the input starts empty.
        mBtnClear.visibility = View.GONE
        mBtnClear.setOnClickListener { editText.setText("") }
        addView(mBtnClear, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mBtnClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
