/*
 * Builds the stepper in code as three children of a horizontal row. Every change, from either
 * button or from init, goes through setCount. setCount clamps the value, writes it to the label
 * and disables any button that would step past a bound.
 */
package com.caldalix.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A quantity stepper: minus, the count, plus. The count starts at 1 and stays between MIN_COUNT
 * and MAX_COUNT.
 */
class ShopCartPlusMinus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /**
     * Readable from outside but changed only through setCount, so it never leaves the 0..999
     * range.
     */
    var currentCount = 1
        private set

    private val mBtnMinus = Button(context)
    private val mTxtCount = TextView(context)
    private val mBtnPlus = Button(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        mBtnMinus.text = "-"
        mBtnPlus.text = "+"
        mTxtCount.gravity = Gravity.CENTER
        mTxtCount.minEms = 2
        addView(mBtnMinus, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(mTxtCount, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(mBtnPlus, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mBtnMinus.setOnClickListener { setCount(currentCount - 1) }
        mBtnPlus.setOnClickListener { setCount(currentCount + 1) }
        // Sets the label and both button states for the start value.
        setCount(currentCount)
    }

    private fun setCount(count: Int) {
        // The disabled buttons already block presses past a bound; clamping also guards the value
        // itself, so -1 becomes 0 and 1000 becomes 999.
        currentCount = count.coerceIn(MIN_COUNT, MAX_COUNT)
        mTxtCount.text = currentCount.toString()
        // At the start value 1 minus is still enabled, so the count can go down to 0, where minus
        // turns off.
        mBtnMinus.isEnabled = currentCount > MIN_COUNT
        mBtnPlus.isEnabled = currentCount < MAX_COUNT
    }

    companion object {
        const val MIN_COUNT = 0
        const val MAX_COUNT = 999
    }
}
