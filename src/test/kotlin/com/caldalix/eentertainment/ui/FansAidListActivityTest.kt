/*
 * Walks the fan-aid pages as user 1201. The list opens the aid detail, where the follow button
 * writes a follows row, the buy button opens the gift dialog and the all-fans link opens the
 * contribution ranking. Each screen is built from the Intent the previous one started. Between
 * steps, settle and frames run so backend answers and pending layout are applied before views are
 * read.
 */
package com.caldalix.eentertainment.ui

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.frames
import com.caldalix.eentertainment.TestBackend.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FansAidListActivityTest {
    @Test
    fun fanAidShowsItsSupportersGiftsAndRankingAndFollowsTheShop() {
        val store = TestBackend.server.store
        TestBackend.signIn(1201)

        val list = Robolectric.buildActivity(FansAidListActivity::class.java).setup().get()
        TestBackend.settle()
        frames()
        // The row whose txtTitle has this text is clicked, and the click must start the detail
        // screen for product 301.
        row(list.findViewById(R.id.recyclerView1), R.id.txtTitle, "周星辰生日应援").performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(301, open.getIntExtra("PRODUCT_ID", 0))

        val detail = Robolectric.buildActivity(FansAidDetailActivity::class.java, open).setup().get()
        TestBackend.settle()
        frames()
        assertEquals("¥ 12500.00", detail.findViewById<TextView>(R.id.txtRaisedPrice).text.toString())
        assertEquals("林星应援站", detail.findViewById<TextView>(R.id.txtName).text.toString())
        // The aid has three supporter entries in the test data.
        assertEquals(3, detail.findViewById<RecyclerView>(R.id.recyclerViewFan).adapter!!.itemCount)

        // follow the shop: the backend records it
        try {
            detail.findViewById<View>(R.id.txtFollow).performClick()
            TestBackend.settle()
            // The follows row records the shop under starId 1202.
            assertNotNull(store.first("follows") { (it["userId"] as Number).toInt() == 1201 && (it["starId"] as Number).toInt() == 1202 })
        } finally {
            // The follow is removed in finally, so the row does not stay in the store even if the
            // assertion fails.
            store.table("follows").removeIf { (it["userId"] as Number).toInt() == 1201 }
        }

        // gift pack: the dialog lists the aid's gifts
        detail.findViewById<View>(R.id.btnBuy).performClick()
        TestBackend.settle()
        frames()
        // The gift picker is a DialogFragment found by its tag; its dialog holds a RecyclerView
        // listing the aid's two gifts.
        val dialog = detail.supportFragmentManager.findFragmentByTag("PICK_GIFT_DIALOG_TAG") as DialogFragment
        assertEquals(2, dialog.dialog!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        dialog.dismiss()

        // contribution ranking, richest first
        detail.findViewById<View>(R.id.txtAllFans).performClick()
        val ranking = Robolectric.buildActivity(FanAidListActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        TestBackend.settle()
        frames()
        val rows = ranking.findViewById<RecyclerView>(R.id.recyclerView1)
        assertEquals(3, rows.adapter!!.itemCount)
        row(rows, R.id.txtName, "星星粉B")
        // The ranking is ordered by contribution, so the fan expected to lead must be at adapter
        // position 0.
        assertEquals("星星粉B", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtName).text.toString())
    }
}
