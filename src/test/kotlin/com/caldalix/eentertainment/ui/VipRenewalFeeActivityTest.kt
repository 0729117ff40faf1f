/*
 * Walks the membership purchase as user 521, who is not a VIP. The VIP centre's open button starts
 * the plans screen, and picking the second plan shows its price beside the pay button. Paying adds
 * one accountLogs row with status 0 and starts the checkout counter with that row's id. Paying
 * there sets the pay method while status and isVip stay unchanged. The second test checks that
 * paying with no plan chosen adds no row and starts nothing. Rows added to accountLogs are trimmed
 * in finally.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.data.PersonalInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class VipRenewalFeeActivityTest {
    @Test
    fun nonVipOpensThePlansPicksOneAndGetsAnUnpaidOrderAtTheCheckoutCounter() {
        val db = TestBackend.server.store
        val fan = db.first("users") { num(it, "userId") == 521 }!!
        val logsBefore = db.table("accountLogs").size
        TestBackend.signIn(521)
        try {
            // PersonalInfo is filled from the stored user's nickName and userUrl, with the
            // remaining fields empty, zero or false. The centre gets it through the PERSONAL_INFO
            // extra.
            val info = PersonalInfo(fan["nickName"] as String, PersonalInfo.Companion.Gender.FEMALE, "", "",
                    fan["userUrl"] as String, false, false, "", 0, 0, false,
                    PersonalInfo.Companion.Role.ORDINARY, "", "", 0)
            val centre = Robolectric.buildActivity(VipCenterActivity::class.java,
                    Intent().putExtra("PERSONAL_INFO", info)).setup().get()
            TestBackend.settle()
            assertEquals("立即开通", centre.findViewById<TextView>(R.id.btnOpen).text.toString())
            centre.findViewById<TextView>(R.id.btnOpen).performClick()
            val toPlans = shadowOf(centre).nextStartedActivity
            assertEquals(VipRenewalFeeActivity::class.java.name, toPlans.component!!.className)

            val plans = Robolectric.buildActivity(VipRenewalFeeActivity::class.java, toPlans).setup().get()
            TestBackend.settle()
            val types = db.table("memberTypes")
            val rv = plans.findViewById<RecyclerView>(R.id.recyclerView)
            // Position 1 must show the title of memberTypes row 1, so the plan list follows the
            // table's order.
            val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
            assertEquals(types[1]["memberTypeName"], row.findViewById<TextView>(R.id.txtTitle).text.toString())
            row.performClick()
            TestBackend.settle()
            // the total beside the pay button (the plan cards have a txtPrice of their own)
            val total = (plans.findViewById<android.view.View>(R.id.btnPay).parent as android.view.ViewGroup)
                    .findViewById<TextView>(R.id.txtPrice)
            // The total must read the yuan sign followed by the chosen plan's price as num returns
            // it.
            assertEquals("￥${num(types[1], "price")}", total.text.toString())

            plans.findViewById<android.view.View>(R.id.btnPay).performClick()
            TestBackend.settle()
            // The last row is taken as the order just booked. The size check confirms exactly one
            // row was added.
            val log = db.table("accountLogs").last()
            assertEquals(logsBefore + 1, db.table("accountLogs").size)
            assertEquals(num(types[1], "id"), num(log, "memberTypeId"))
            assertEquals(0, num(log, "status"))
            val toPay = shadowOf(plans).nextStartedActivity
            assertEquals(CheckoutCounterActivity::class.java.name, toPay.component!!.className)
            // The counter gets the order through the ORDER_ID int extra. 0 is returned only if the
            // extra is missing.
            assertEquals(num(log, "accountLogId"), toPay.getIntExtra("ORDER_ID", 0))
            val counter = Robolectric.buildActivity(CheckoutCounterActivity::class.java, toPay).setup().get()
            TestBackend.settle()
            counter.findViewById<android.view.View>(R.id.btnPay).performClick() // WeChat Pay, the default
            TestBackend.settle()
            // the pay request went to the WeChat SDK, which can't reach WeChat here: still unpaid
            assertEquals(1, num(log, "payMethodId"))
            assertEquals(0, num(log, "status"))
            assertFalse(fan["isVip"] as Boolean)
        } finally {
            // Removes rows from the end until the table is back to its starting size, since the
            // test reads new rows with last().
            while (db.table("accountLogs").size > logsBefore) db.table("accountLogs").removeAt(db.table("accountLogs").size - 1)
            TestBackend.signIn(0)
            // Drains tasks still queued on the main looper so that none run during the next test.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun payingWithoutChoosingAPlanBooksNoOrder() {
        val db = TestBackend.server.store
        val logsBefore = db.table("accountLogs").size
        TestBackend.signIn(521)
        try {
            // Built with no intent extras, so no plan is selected when pay is tapped.
            val plans = Robolectric.buildActivity(VipRenewalFeeActivity::class.java).setup().get()
            TestBackend.settle()
            plans.findViewById<android.view.View>(R.id.btnPay).performClick()
            TestBackend.settle()
            assertEquals("请选择会员类型", ShadowToast.getTextOfLatestToast())
            assertEquals(logsBefore, db.table("accountLogs").size)
            // No activity of any kind may be started, the checkout counter included.
            assertNull(shadowOf(plans).nextStartedActivity)
        } finally {
            TestBackend.signIn(0)
        }
    }
}
