/*
 * Drives the order screen for user 1201 and compares each tab fragment's loaded list with the
 * order ids expected for that tab. It then presses the primary button on the first row of the
 * fourth tab and accepts the confirm dialog. Afterwards, order 503 must show status 4 in the
 * stored row and in tab 0's list, and it must be gone from tab 3. The test edits the shared
 * backend store in place, so it records the original status first and writes it back in finally.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import com.caldalix.eentertainment.data.Order
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyOrderActivityTest {

    @Test
    fun tabsListOrdersByStatusAndConfirmingReceiptMovesOneToDone() {
        val store = TestBackend.server.store
        // Store rows are maps, and numeric values are read through Number, so an int or a double
        // stored value compares the same way.
        val shipped = store.first("orders") { (it["id"] as Number).toInt() == 503 }!!
        val status = shipped["orderstatus"]
        TestBackend.signIn(1201)
        try {
            val orders = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
            TestBackend.settle()
            // 全部 / 待付款 / 待发货 / 待收货
            val tabs = orders.supportFragmentManager.fragments.filterIsInstance<RefreshPagingBaseFragment<Order>>()
            assertEquals(listOf(listOf(501, 502, 503, 504, 511, 512), listOf(501), listOf(502, 511), listOf(503)),
                    tabs.map { tab -> tab.mList.map { it.id } })

            // Switching the pager to index 3 gives that tab a view that can be laid out before its
            // row is clicked.
            orders.findViewById<ViewPager>(R.id.viewPaper).currentItem = 3
            val list = tabs[3].view!!.findViewById<RecyclerView>(R.id.recyclerView1)
            layOut(list)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnPrimary).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestBackend.settle()
            assertEquals(4, (shipped["orderstatus"] as Number).toInt())
            // Order 503 was the fourth tab's only entry, so confirming it empties that list.
            assertEquals(0, tabs[3].mList.size)
            assertEquals(4, tabs[0].mList.first { it.id == 503 }.state)
        } finally {
            shipped["orderstatus"] = status
        }
    }
}
