/*
 * Opens the order confirmation screen the way a buy-now does and checks that paying creates one
 * unpaid order, lowers the stock and hands off to the checkout counter. At the counter, pressing
 * pay with the default method records payMethodId 1, but the order stays unpaid and the counter
 * stays open. Product item 1's count, product 1's orders value and the orders table size are
 * recorded first and restored in finally, because the test changes them in the shared store.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderConfirmActivityTest {
    /** Replies arrive, then layout frames and short timers run. */
    private fun settle() {
        TestBackend.settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        TestBackend.settle()
    }

    @Test
    fun buyNowMakesAnUnpaidOrderAndPayingLeavesItUnpaid() {
        val store = TestBackend.server.store
        val item = store.first("productItems") { (it["id"] as Number).toInt() == 1 }!!
        val product = store.first("products") { (it["productId"] as Number).toInt() == 1 }!!
        val stock = item["count"]
        val sold = product["orders"]
        val orders = store.table("orders").size
        TestBackend.signIn(31)
        // as NearbyProductDetailActivity's "buy now" opens it: 2 of type 普通款 (id 1) of product 1
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity::class.java)
                .putExtra("ORDER_IDS", "1").putExtra("ORDER_VERSION", 1).putExtra("ORDER_ID", 1)
                .putExtra("ORDER_SOURCE", 0).putExtra("ORDER_COUNT", 2).putExtra("ORDER_TYPE", 1)
        try {
            val confirm = Robolectric.buildActivity(OrderConfirmActivity::class.java, intent).setup().get()
            settle()
            assertEquals("林晓", confirm.findViewById<TextView>(R.id.txtName).text.toString())
            // 2 x 39.00 plus the shop's postage 8.00
            assertEquals("合计支付：¥ 86.00", confirm.findViewById<TextView>(R.id.txtTotalPrice).text.toString())

            confirm.findViewById<View>(R.id.btnPay).performClick()
            settle()
            assertEquals(orders + 1, store.table("orders").size)
            val order = store.table("orders").last()
            assertEquals(1, order["orderstatus"]) // 1 = awaiting payment
            assertEquals(31, order["userId"])
            assertEquals(86.0, order["totalMoney"])
            // The item's count must have dropped to 48 once the 2 units were ordered.
            assertEquals(48, (item["count"] as Number).toInt())

            val counter = Robolectric.buildActivity(CheckoutCounterActivity::class.java,
                    shadowOf(confirm).nextStartedActivity).setup().get()
            settle()
            assertEquals(order["orderno"], counter.intent.getStringExtra("ORDER_NUM"))
            assertEquals(2, counter.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
            counter.findViewById<View>(R.id.btnPay).performClick() // WeChat Pay, the default
            settle()
            // the pay request went to the WeChat SDK, which can't reach WeChat here: still unpaid
            assertEquals(1, (order["payMethodId"] as Number).toInt())
            assertEquals(1, order["orderstatus"])
            assertFalse(counter.isFinishing)
        } finally {
            // Clearing the subList view removes from the backing table every order appended after
            // the recorded size.
            store.table("orders").subList(orders, store.table("orders").size).clear()
            item["count"] = stock
            product["orders"] = sold
        }
    }
}
