/*
 * Checks the followed-people screen for signed-in user 101. After the backend replies, the test
 * lays out the list and expects two rows whose texts include both followed names. It then clicks
 * the first row and checks that this launches the fan detail screen with FAN_ID 102. The recursive
 * texts helper gathers the text of every TextView under a view, so the assertions don't depend on
 * how a row is arranged.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFollowListActivityTest {
    /**
     * Walks the tree depth first. TextView is tested before ViewGroup, views that are neither add
     * nothing, and an empty group yields an empty list.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun myFollowsListTheUsersAndTraineesIFollowAndOpenTheirPages() {
        TestBackend.server
        TestBackend.signIn(101)
        val list = Robolectric.buildActivity(MyFollowListActivity::class.java).setup().get()
        TestBackend.settle()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView1)
        // Rows become child views only after layout, and the getChildAt(0) click below relies on
        // that.
        layOut(recycler)
        assertEquals(2, recycler.adapter!!.itemCount)
        val shown = texts(recycler)
        assertEquals(true, shown.contains("星光站长"))
        assertEquals(true, shown.contains("周星辰"))

        recycler.getChildAt(0).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(FanDetailActivity::class.java.name, next.component!!.className)
        assertEquals(102, next.getIntExtra("FAN_ID", 0))
    }
}
