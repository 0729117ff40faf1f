/*
 * Clickable span drawn in one fixed hex color; super is not called, so it adds no underline, and
 * subclasses supply onClick.
 */
package com.caldalix.eentertainment.ui.common.view

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class StarClickableSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#ff0099cc")
    }
}
