/*
 * Signs in as user 1202 and checks that the order manager's four paging tabs list the expected
 * order ids by status. It then ships order 502 from the third tab: its detail screen opens the
 * DIALOG_SHIP dialog and a waybill is entered. The store row must then read orderstatus 3 with
 * that deliver code, and the shipped tab must include the order. The backend changes the live map
 * of order 502, so the test copies it first and restores its contents in place in the finally
 * block.
 */
package com.caldalix.eentertainment.ui

import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.frames
import com.caldalix.eentertainment.TestBackend.layOut
import com.caldalix.eentertainment.data.WebmasterOrder
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManageOrderActivityTest {
    @Test
    fun tabsListTheShopsOrdersAndShippingWithAWaybillMovesOneToShipped() {
        val store = TestBackend.server.store
        // !! fails fast if the seed lacks order 502; paid is the live row, so later assertions
        // read the backend's writes directly.
        val paid = store.first("orders") { (it["id"] as Number).toInt() == 502 }!!
        val saved = LinkedHashMap(paid)
        TestBackend.signIn(1202)
        try {
            val manage = Robolectric.buildActivity(ManageOrderActivity::class.java).setup().get()
            TestBackend.settle()
            // 全部 / 待付款 / 待发货 / 待收货
            val tabs = manage.supportFragmentManager.fragments.filterIsInstance<RefreshPagingBaseFragment<WebmasterOrder>>()
            assertEquals(listOf(listOf(501, 502, 503, 504), listOf(501), listOf(502), listOf(503)),
                    tabs.map { tab -> tab.mList.map { it.id } })

            manage.findViewById<ViewPager>(R.id.viewPaper).currentItem = 2
            val list = tabs[2].view!!.findViewById<RecyclerView>(R.id.recyclerView1)
            // layOut measures and lays out the list so findViewHolderForAdapterPosition has a
            // bound holder at position 0.
            layOut(list)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnRefund).performClick()
            val detail = Robolectric.buildActivity(WebmasterOrderDetailActivity::class.java,
                    shadowOf(manage).nextStartedActivity).setup().get()
            TestBackend.settle()
            // On this screen the btnRefund id carries the ship action, as the inline label shows.
            detail.findViewById<View>(R.id.btnRefund).performClick() // 我要发货
            frames()
            val ship = (detail.supportFragmentManager.findFragmentByTag("DIALOG_SHIP") as DialogFragment).dialog!!
            ship.findViewById<EditText>(R.id.inputBill).setText("SF2026120202")
            ship.findViewById<View>(R.id.btnOk).performClick()
            TestBackend.settle()
            assertEquals(3, (paid["orderstatus"] as Number).toInt())
            assertEquals("SF2026120202", paid["delivercode"])
            assertEquals(true, detail.isFinishing)
            // sorted() because only which orders are in the shipped tab matters, not their order.
            assertEquals(listOf(502, 503), tabs[3].mList.map { it.id }.sorted())
        } finally {
            // clear then putAll restores the same map object the store holds, rather than swapping
            // in the copy.
            paid.clear()
            paid.putAll(saved)
        }
    }
}
