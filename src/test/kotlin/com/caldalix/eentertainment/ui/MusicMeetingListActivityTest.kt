package com.caldalix.eentertainment.ui

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicMeetingListActivityTest {
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The row of a list whose view [id] shows [text], scrolled into view. */
    private fun row(list: RecyclerView, id: Int, text: String): View {
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            frames()
            val v = list.findViewHolderForAdapterPosition(i)?.itemView
            if (v?.findViewById<TextView>(id)?.text?.toString() == text) return v
        }
        throw AssertionError("no row shows $text")
    }

    @Test
    fun musicMeetingsOpenAsTicketedEventsAndFashionPageLoadsItsThreeParts() {
        val store = TestBackend.server.store
        val list = Robolectric.buildActivity(MusicMeetingListActivity::class.java).setup().get()
        TestBackend.settle()
        frames()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView1)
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
