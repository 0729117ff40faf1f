/*
 * Opens the music-meeting list and checks that it shows up to ten type-4 products and that the
 * named concert opens ConcertDetailActivity with product id 401 and order type 4. It then checks
 * that the fashion list's adapter count equals one banner row, one row per section-14 news item,
 * and two more rows for the topics header and the section-15 topics.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.RecyclerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.frames
import com.caldalix.eentertainment.TestBackend.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicMeetingListActivityTest {
    @Test
    fun musicMeetingsOpenAsTicketedEventsAndFashionPageLoadsItsThreeParts() {
        val store = TestBackend.server.store
        val list = Robolectric.buildActivity(MusicMeetingListActivity::class.java).setup().get()
        TestBackend.settle()
        frames()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView1)
        // minOf(10, ...) caps the expected rows at ten, so twelve type-4 products would give ten
        // rows.
        assertEquals(minOf(10, store.where("products") { (it["type"] as Double).toInt() == 4 }.size), rows.adapter!!.itemCount)
        row(rows, R.id.txtTitle, "古典之夜音乐会").performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(ConcertDetailActivity::class.java.name, open.component!!.className)
        assertEquals(401, open.getIntExtra("PRODUCT_ID", 0))
        assertEquals(4, open.getIntExtra("ORDER_TYPE", 0))

        val fashion = Robolectric.buildActivity(FashionListActivity::class.java).setup().get()
        TestBackend.settle()
        // one banner row, the section-14 pictures, a topics header and one row of section-15 topics
        val images = store.where("news") { (it["sectionName"] as? Double)?.toInt() == 14 }.size
        assertEquals(1 + images + 2, fashion.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!.itemCount)
    }
}
