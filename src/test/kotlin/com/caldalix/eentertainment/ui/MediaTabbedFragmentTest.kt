/*
 * Opens the first bottom-bar tab as user 4101 and checks the MediaTabbedFragment. The banner must
 * show one indicator dot per zone-3 ad, and its first page must open NewsDetailActivity for one of
 * those ads' content ids. The news and interview children must hold at most ten section-1 and
 * section-3 items. The topic tab, sorted by hot, must list like counts in descending order. The
 * test then likes and deletes topic 2 through its row, checking both the store and the list. The
 * finally block restores likeRecords from a copy, re-adds topic 2 if it is gone and resets its
 * count.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.chaychan.library.BottomBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class MediaTabbedFragmentTest {
    /**
     * Depth-first search that returns the first ViewPager under v, or null; it reaches the pager
     * inside the banner without knowing its position.
     */
    private fun findPager(v: View): ViewPager? = when (v) {
        is ViewPager -> v
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findPager(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Lays the list out at exactly 1080 by 20000 pixels, tall enough that rows far below the first
     * screen get bound holders.
     */
    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
    }

    @Test
    fun mediaTabShowsBannerAndTopicsThatCanBeSortedLikedAndDeleted() {
        val db = TestBackend.server.store
        TestBackend.signIn(4101)
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        main.findViewById<BottomBarLayout>(R.id.bnv1).getChildAt(0).performClick()
        TestBackend.settle()

        val media = main.supportFragmentManager.fragments.first { it is MediaTabbedFragment } as MediaTabbedFragment
        val banner = media.mView.findViewById<ConvenientBanner<*>>(R.id.convenientBanner)
        val ads = db.where("ads") { num(it, "zone") == 3 }
        // The banner's second child is taken as the indicator container, so its child count equals
        // the number of pages.
        assertEquals(ads.size, (banner.getChildAt(1) as ViewGroup).childCount) // one dot a page
        findPager(banner)!!.getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, opened.component!!.className)
        assertTrue(ads.any { num(it, "linkContentId") == opened.getIntExtra("CONTENT_ID", 0) })

        val news = media.childFragmentManager.fragments.first { it is NewsFragment } as NewsFragment
        // coerceAtMost(10) caps the expectation at ten items, so fourteen stored items would give
        // ten.
        assertEquals(db.where("news") { num(it, "sectionName") == 1 }.size.coerceAtMost(10), news.mList.size)
        val interviews = media.childFragmentManager.fragments.first { it is InterviewFragment } as InterviewFragment
        assertEquals(db.where("news") { num(it, "sectionName") == 3 }.size.coerceAtMost(10), interviews.mList.size)

        // the topic tab, sorted by likes
        media.mView.findViewById<ViewPager>(R.id.viewPaper).currentItem = 2
        media.mView.findViewById<View>(R.id.commonTopicSort).performClick()
        media.mView.findViewById<View>(R.id.txtSortHot).performClick()
        TestBackend.settle()
        val topics = media.childFragmentManager.fragments.first { it is TopicFragment } as TopicFragment
        val counts = topics.mList.map { it.likeCount }
        // Comparing with a descending copy checks the order without fixing concrete counts.
        assertEquals(counts.sortedDescending(), counts)
        assertTrue(topics.mList.size >= 3)

        val topic2 = db.first("topics") { num(it, "id") == 2 }
        // The table's contents are copied because the like adds a row to the live list.
        val likes = ArrayList(db.table("likeRecords"))
        try {
            // like the signed-in user's own topic 2
            val rv = topics.mView.findViewById<RecyclerView>(R.id.recyclerView1)
            layout(rv)
            val pos = topics.mList.indexOfFirst { it.id == 2 }
            val holder = rv.findViewHolderForAdapterPosition(pos)!!.itemView
            holder.findViewById<View>(R.id.txtLike).performClick()
            TestBackend.settle()
            // The displayed count becomes "1", which relies on topic 2 having no likes beforehand,
            // the state the finally block restores by resetting count to 0.0.
            assertEquals("1", holder.findViewById<TextView>(R.id.textLike).text.toString())
            assertTrue(db.first("likeRecords") { num(it, "sourceId") == 2 && num(it, "source") == 1 && num(it, "userId") == 4101 } != null)

            // delete it through the row's menu
            holder.findViewById<View>(R.id.imgBtnMenu).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestBackend.settle()
            assertNull(db.first("topics") { num(it, "id") == 2 })
            assertTrue(topics.mList.none { it.id == 2 })
        } finally {
            db.table("likeRecords").clear()
            db.table("likeRecords").addAll(likes)
            if (db.first("topics") { num(it, "id") == 2 } == null) db.table("topics").add(topic2)
            // count is reset whether or not the topic was re-added, since the like raised it on
            // the live map that was kept in topic2.
            topic2["count"] = 0.0
        }
    }
}
