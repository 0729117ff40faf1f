/*
 * Robolectric test of the cart for user 31. It loads three rows, tries to pay for all of them, and
 * accepts the dialog that follows, which drops row 3. It then pays for the two rows left and
 * expects order confirmation to receive their ids. The cartItems table is copied row by row first
 * and restored in the finally block.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {

    @Test
    fun refreshDropsTheExpiredRowThenCheckoutOpensTheConfirmationWithTheSelection() {
        val cart = TestBackend.server.store.table("cartItems")
        // Each row map is copied, so later edits to the live rows do not change what is restored.
        val saved = cart.map { LinkedHashMap(it) }
        TestBackend.signIn(31)
        try {
            val activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
            TestBackend.settle()
            // The rows arrive in the order 1, 3, 2.
            assertEquals(listOf(1, 3, 2), activity.mAllProductList.map { it.id })

            // row 3's sale has ended: the check fails and 刷新 drops it, then the cart reloads
            activity.findViewById<View>(R.id.txtSelectAll).performClick()
            TestBackend.settle()
            activity.findViewById<View>(R.id.btnPay).performClick()
            TestBackend.settle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // After the dialog's positive button the cart reloads without row 3.
            TestBackend.settle()
            assertEquals(listOf(1, 2), activity.mAllProductList.map { it.id })

            activity.findViewById<View>(R.id.txtSelectAll).performClick()
            TestBackend.settle()
            activity.findViewById<View>(R.id.btnPay).performClick()
            TestBackend.settle()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(OrderConfirmActivity::class.java.name, next.component!!.className)
            // The selected ids are joined with commas in list order: rows 1 and 2 give "1,2".
            assertEquals("1,2", next.getStringExtra("ORDER_IDS"))
        } finally {
            cart.clear()
            cart.addAll(saved)
        }
    }
}
