/*
 * Follows a product from the nearby product list into its detail screen for user 31 and checks the
 * title, the price range and the visible countdown. It then opens the type-and-count dialog and
 * picks the second type. Pressing plus twice must raise a stock warning; one minus then lets the
 * purchase through, adding a cart row with count 2. The local settle exists because the dialog and
 * countdown depend on frames and timers, not only on backend replies. Cart rows for that type are
 * removed in finally.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.ui.view.ShopCartPlusMinus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NearbyProductDetailActivityTest {
    /** Replies arrive, then layout frames and short timers run. */
    private fun settle() {
        TestBackend.settle()
        // Advances the main looper's clock by half a second, running the posted and delayed tasks
        // that fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        TestBackend.settle()
    }

    @Test
    fun pickATypeAndCountFromTheListedProductAndAddItToTheCart() {
        val cart = TestBackend.server.store.table("cartItems")
        TestBackend.signIn(31)
        val list = Robolectric.buildActivity(NearbyProductListActivity::class.java).setup().get()
        settle()
        val products = list.findViewById<RecyclerView>(R.id.recyclerView1)
        // No explicit layout call is needed here, because the three-step settle has already run
        // the frames that lay out the list.
        products.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(NearbyProductDetailActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
        settle()

        assertEquals("应援手幅", detail.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("¥ 39.00 ~ 59.00", detail.findViewById<TextView>(R.id.txtPrice).text.toString())
        val countdown = detail.findViewById<View>(R.id.pcv)
        assertEquals(View.VISIBLE, countdown.visibility)
        assertEquals("距离结束还有", countdown.findViewById<TextView>(R.id.tv_title).text.toString())

        detail.findViewById<View>(R.id.btnAddToCart).performClick()
        settle()
        val dialog = detail.supportFragmentManager.findFragmentByTag("TYPE_COUNT_DIALOG_TAG")!!.view!!
        val types = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 签名款, 2 in stock
        settle()
        assertEquals("库存：2", dialog.findViewById<TextView>(R.id.txtStock).text.toString())
        val plusMinus = dialog.findViewById<ShopCartPlusMinus>(R.id.shopCartPlusMinus)
        // Child 2 acts as plus and child 0 below acts as minus. Worked case: from 1, two pluses
        // give 3, which exceeds the stock of 2; one minus then gives 2, which the cart row must
        // match.
        plusMinus.getChildAt(2).performClick()
        plusMinus.getChildAt(2).performClick()
        dialog.findViewById<Button>(R.id.btnBuy).performClick()
        // The toast is checked without settling, so the rejection happens on the click itself.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())

        plusMinus.getChildAt(0).performClick()
        dialog.findViewById<Button>(R.id.btnBuy).performClick()
        try {
            settle()
            val row = cart.firstOrNull { it["userId"] == 31 && it["standard"] == "签名款" }
            assertNotNull(row)
            assertEquals(2, row!!["count"])
            assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast())
            assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.dot).visibility)
        } finally {
            // The match is on the type alone, so any row with that standard is dropped, not only
            // user 31's.
            cart.removeIf { it["standard"] == "签名款" }
        }
    }
}
