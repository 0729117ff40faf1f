/*
 * Drives a ShopCartPlusMinus through its children taken by position: 0 is minus, 1 is the count
 * text, 2 is plus. The tests expect the count to start at 1 and stay between MIN_COUNT (shown as
 * "0") and MAX_COUNT (shown as "999"). At each bound the button that would cross it is disabled.
 */
package com.caldalix.ui.view

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopCartPlusMinusTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts from a fresh view.
     */
    private val view = ShopCartPlusMinus(RuntimeEnvironment.getApplication())
    private val minus = view.getChildAt(0)
    /**
     * A change in child order breaks this cast or sends clicks to the wrong button.
     */
    private val count = view.getChildAt(1) as TextView
    private val plus = view.getChildAt(2)

    @Test
    fun countStartsAtOneAndStopsAtZero() {
        assertEquals(1, view.currentCount)
        assertEquals("1", count.text.toString())
        minus.performClick()
        // This click comes at 0. performClick calls the listener even on a disabled view, so it
        // checks that the count itself stays at the minimum.
        minus.performClick()
        assertEquals(ShopCartPlusMinus.MIN_COUNT, view.currentCount)
        assertEquals("0", count.text.toString())
        assertFalse(minus.isEnabled)
        assertTrue(plus.isEnabled)
    }

    @Test
    fun plusStopsAtMaxCount() {
        // Starting from 1, these MAX_COUNT + 1 clicks would reach 1001 without a clamp if
        // MAX_COUNT is 999.
        repeat(ShopCartPlusMinus.MAX_COUNT + 1) { plus.performClick() }
        assertEquals(ShopCartPlusMinus.MAX_COUNT, view.currentCount)
        assertEquals("999", count.text.toString())
        assertFalse(plus.isEnabled)
        assertTrue(minus.isEnabled)
        minus.performClick()
        assertEquals(ShopCartPlusMinus.MAX_COUNT - 1, view.currentCount)
        assertTrue(plus.isEnabled)
    }
}
