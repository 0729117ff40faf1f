/*
 * Robolectric test of the area detail screen for area id 1, with every expected value read from
 * the seeded branches, trainees and news tables. It follows the more button into the video list
 * activity, built from the intent that button started. It also checks the extras of the intent
 * that the map button starts.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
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
import stub.backend.Store

@RunWith(RobolectricTestRunner::class)
class AreaDetailActivityTest {
    @Test
    fun areaDetailShowsTheAreaItsTraineesAndVideosAndOpensMoreVideosAndTheMap() {
        val db = TestBackend.server.store
        // Expected values come from the store, so the test follows the seed data and has no fixed
        // strings.
        val area = db.first("branches") { Store.num(it, "id") == 1 }!!
        val detail = Robolectric.buildActivity(AreaDetailActivity::class.java,
                Intent(Intent.ACTION_VIEW).putExtra("AREA_ID", 1)).setup().get()
        TestBackend.settle()
        assertEquals(area["branch_name"], detail.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals(area["venueName"], detail.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals(db.where("trainees") { Store.num(it, "branchId") == 1 }.size,
                detail.findViewById<RecyclerView>(R.id.recyclerViewTrainee).adapter!!.itemCount)
        val videos = detail.findViewById<RecyclerView>(R.id.recyclerViewPromotionalVideo)
        // One promotional video shows at first, and there are two after the tap on
        // txtClassroomLearning, so that tap reloads the list.
        assertEquals(1, videos.adapter!!.itemCount)
        detail.findViewById<View>(R.id.txtClassroomLearning).performClick()
        TestBackend.settle()
        assertEquals(2, videos.adapter!!.itemCount)

        detail.findViewById<View>(R.id.btnMore).performClick()
        val more = shadowOf(detail).nextStartedActivity
        assertEquals(AreaVideoListActivity::class.java.name, more.component!!.className)
        val list = Robolectric.buildActivity(AreaVideoListActivity::class.java, more).setup().get()
        TestBackend.settle()
        // containsKey is checked first, so news rows without a branchId are left out before
        // Store.num is called on them.
        assertEquals(db.where("news") { it.containsKey("branchId") && Store.num(it, "branchId") == 1 && Store.num(it, "branchType") == 1 }.size,
                list.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!.itemCount)

        detail.findViewById<View>(R.id.imgBtnMap).performClick()
        val map = shadowOf(detail).nextStartedActivity
        assertEquals(AreaMapActivity::class.java.name, map.component!!.className)
        assertEquals(area["site"], map.getStringExtra("SITE"))
        // The latitude is stored as a string but sent as a double; the 1e-6 tolerance allows for
        // rounding.
        assertEquals((area["latitude"] as String).toDouble(), map.getDoubleExtra("LAT", 0.0), 1e-6)
    }
}
