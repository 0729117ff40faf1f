/*
 * Exercises the wallet, coin and recharge screens for user 301 against the shared backend store.
 * The first test reads the balance, record counts and coin lists, then picks the second recharge
 * option and submits. It checks that exactly one account log with status 0 and 300 coins was
 * appended, that the checkout screen was launched with that log's id, and that the user's hitCoin
 * stayed at 120. The second test books the same way and then recreates the activity. Both tests
 * record the accountLogs size first and trim the table back to it in finally.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyWalletActivityTest {

    @Test
    fun walletAndCoinsShowTheStoreAndBuyingCoinsOnlyBooksAnUnpaidOrder() {
        val db = TestBackend.server.store
        TestBackend.signIn(301)

        // The activities are built one after another while the earlier ones stay alive. A settle
        // after each build lets its requests complete before any field is read.
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        TestBackend.settle()
        assertEquals("520.50", wallet.findViewById<TextView>(R.id.txtBalance).text.toString())
        assertEquals(2, wallet.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        val coins = Robolectric.buildActivity(MyCoinsActivity::class.java).setup().get()
        TestBackend.settle()
        assertEquals("120", coins.findViewById<TextView>(R.id.txtStar).text.toString())
        val buy = coins.supportFragmentManager.fragments.filterIsInstance<MyCoinsBuyRecordsListFragment>().single()
        val consume = coins.supportFragmentManager.fragments.filterIsInstance<MyCoinsConsumeRecordsListFragment>().single()
        // Buy records are compared by coin amount in list order, so the order of the backend reply
        // matters.
        assertEquals(listOf(300, 60), buy.mList.map { it.coin })
        assertEquals(1, consume.mList.size)

        val logs = db.table("accountLogs").size
        try {
            val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
            TestBackend.settle()
            val list = recharge.findViewById<RecyclerView>(R.id.recyclerView)
            layOut(list)
            // Position 1 is the second option. The later checks expect it to cost ￥30.00 and to
            // book 300 coins.
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            TestBackend.settle()
            // The amount TextView is looked up inside btnSubmit's parent, which picks the total
            // beside the submit button rather than some other view with the same id.
            val total = (recharge.findViewById<View>(R.id.btnSubmit).parent as View).findViewById<TextView>(R.id.txtAmount)
            assertEquals("￥30.00", total.text.toString())
            recharge.findViewById<TextView>(R.id.btnSubmit).performClick()
            TestBackend.settle()

            val order = db.table("accountLogs").last()
            assertEquals(logs + 1, db.table("accountLogs").size)
            // The test takes status 0, together with the unchanged hitCoin of 120 checked below,
            // as proof that the order was booked but not paid.
            assertEquals(0, (order["status"] as Number).toInt())
            assertEquals(300, (order["hitCoinCount"] as Number).toInt())
            val next = shadowOf(recharge).nextStartedActivity
            assertEquals(CheckoutCounterActivity::class.java.name, next.component!!.className)
            assertEquals((order["accountLogId"] as Number).toInt(), next.getIntExtra("ORDER_ID", 0))
            assertEquals(120, (db.first("users") { (it["userId"] as Number).toInt() == 301 }!!["hitCoin"] as Number).toInt())
        } finally {
            // Removes rows from the end one at a time until the table is back to its recorded
            // size. This also works if the test failed before anything was added.
            while (db.table("accountLogs").size > logs) db.table("accountLogs").removeAt(db.table("accountLogs").size - 1)
        }
    }

    @Test
    fun rechargeSurvivesARotationAfterBookingAnOrder() {
        val db = TestBackend.server.store
        TestBackend.signIn(301)
        val logs = db.table("accountLogs").size
        try {
            val controller = Robolectric.buildActivity(RechargeActivity::class.java).setup()
            TestBackend.settle()
            val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
            layOut(list)
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            TestBackend.settle()
            controller.get().findViewById<TextView>(R.id.btnSubmit).performClick()
            TestBackend.settle()
            // the recreated screen gets the kept result while nothing is picked
            controller.recreate()
            TestBackend.settle()
            assertFalse(controller.get().isFinishing)
        } finally {
            while (db.table("accountLogs").size > logs) db.table("accountLogs").removeAt(db.table("accountLogs").size - 1)
        }
    }
}
