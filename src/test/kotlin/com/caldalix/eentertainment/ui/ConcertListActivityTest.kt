/*
 * Robolectric tests of the concert flow for user 1201 against the seeded store. The first goes
 * from the concert list to one concert's detail and its ticket-tier dialog, then checks the intent
 * that opens order confirmation. The second checks how ticket orders split between two tabs and
 * opens the detail of one order. Lists are laid out before their rows are searched, and the settle
 * and frames calls let network replies and delayed work run first.
 */
package com.caldalix.eentertainment.ui

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.frames
import com.caldalix.eentertainment.TestBackend.layOut
import com.caldalix.eentertainment.data.TicketOrder
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConcertListActivityTest {
    /**
     * Lays the list out on a 1080x1920 screen before scanning its rows for the text.
     */
    private fun row(list: RecyclerView, id: Int, text: String): View {
        layOut(list)
        return TestBackend.row(list, id, text)
    }

    @Test
    fun concertOpensItsTicketTiersForOrder() {
        val store = TestBackend.server.store
        TestBackend.signIn(1201)

        val list = Robolectric.buildActivity(ConcertListActivity::class.java).setup().get()
        TestBackend.settle()
        frames()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView1)
        // At most 10 rows show: with 12 type-2 products the adapter holds 10, with 4 it holds 4.
        assertEquals(minOf(10, store.where("products") { (it["type"] as Double).toInt() == 2 }.size), rows.adapter!!.itemCount)
        row(rows, R.id.txtTitle, "星光巡回演唱会 北京站").performClick()
        val open = shadowOf(list).nextStartedActivity
        // The tapped row opens product 201.
        assertEquals(201, open.getIntExtra("PRODUCT_ID", 0))

        val detail = Robolectric.buildActivity(ConcertDetailActivity::class.java, open).setup().get()
        TestBackend.settle()
        // The price shows as a range with two decimals.
        assertEquals("￥280.00-￥1280.00", detail.findViewById<TextView>(R.id.txtPrice).text.toString())
        detail.findViewById<View>(R.id.btnBuy).performClick()
        TestBackend.settle()
        frames()
        // The tier dialog is looked up by its tag in the detail activity's fragment manager, once
        // the frames have let it show.
        val dialog = detail.supportFragmentManager.findFragmentByTag("PICK_TICKET_DIALOG_TAG") as DialogFragment
        val tiers = dialog.dialog!!.findViewById<RecyclerView>(R.id.rv_ticketList)
        assertEquals(2, tiers.adapter!!.itemCount)
        row(tiers, R.id.txtLocation, "看台 280").performClick()
        TestBackend.settle()
        dialog.dialog!!.findViewById<View>(R.id.btn_ok).performClick()
        val confirm = shadowOf(detail).nextStartedActivity
        assertEquals(OrderConfirmActivity::class.java.name, confirm.component!!.className)
        // ORDER_IDS carries the product id as a string, and ORDER_ID carries 2011 after the 280
        // tier is picked.
        assertEquals("201", confirm.getStringExtra("ORDER_IDS"))
        assertEquals(2011, confirm.getIntExtra("ORDER_ID", 0))
    }

    @Test
    fun ticketOrdersListByShowTimeAndOpenTheirDetail() {
        // Starts the server and sets the base URLs; signIn below does this as well.
        TestBackend.server
        TestBackend.signIn(1201)

        val tickets = Robolectric.buildActivity(TicketOrderActivity::class.java).setup().get()
        TestBackend.settle()
        // 未完成 / 已完成
        val (coming, past) = tickets.supportFragmentManager.fragments.filterIsInstance<RefreshPagingBaseFragment<TicketOrder>>()
        // The destructuring needs at least two paging fragments; the first lists order 511 and the
        // second order 512.
        assertEquals(listOf(511), coming.mList.map { it.id })
        assertEquals(listOf(512), past.mList.map { it.id })
        row(coming.view!!.findViewById(R.id.recyclerView1), R.id.txtConcert, "星光巡回演唱会 北京站").performClick()

        val detail = Robolectric.buildActivity(TicketDetailActivity::class.java, shadowOf(tickets).nextStartedActivity)
                .setup().get()
        TestBackend.settle()
        assertEquals("星光巡回演唱会 北京站", detail.findViewById<TextView>(R.id.txtConcert).text.toString())
        assertEquals("订单号：NO20261205011", detail.findViewById<TextView>(R.id.txtOrderNo).text.toString())
    }
}
