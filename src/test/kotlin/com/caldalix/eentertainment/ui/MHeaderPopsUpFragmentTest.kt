/*
 * Drives the main activity to the fourth bottom-bar tab and checks that the MHeaderPopsUpFragment
 * rows mirror the stub backend's store. It checks trainee names, the first six branch area names,
 * three section-5 news titles and the section-16 reviews, each picked out of mList by its
 * layoutId. It then scrolls so the about row is laid out and taps it. The AboutMdsActivity built
 * from the captured intent must load a URL ending in the part of the stored section-7 content
 * after its first "@". TestBackend.settle() follows every step that starts backend traffic, so
 * assertions read finished data.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.RecyclerView
import android.webkit.WebView
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.chaychan.library.BottomBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.Store

@RunWith(RobolectricTestRunner::class)
class MHeaderPopsUpFragmentTest {
    @Test
    fun mTabShowsTraineesAreasNewsAndReviewsAndOpensAbout() {
        val db = TestBackend.server.store
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        TestBackend.settle()
        // getChildAt is zero-based, so index 3 is the fourth tab; the fragment is looked up only
        // after this click has been settled.
        main.findViewById<BottomBarLayout>(R.id.bnv1).getChildAt(3).performClick()
        TestBackend.settle()
        val m = main.supportFragmentManager.fragments.first { it is MHeaderPopsUpFragment } as MHeaderPopsUpFragment
        val rows = m.mList

        // containsAll rather than equality, so extra or reordered trainees in the row do not fail
        // the check.
        val trainees = rows.first { it.layoutId == 4 }.traineeList.map { it.name }
        assertTrue(trainees.containsAll(db.table("trainees").map { it["name"] }))
        assertEquals(db.table("branches").take(6).map { it["area_name"] }, rows.filter { it.layoutId == 6 }.map { it.title })
        assertEquals(db.where("news") { Store.num(it, "sectionName") == 5 }.take(3).map { it["title"] },
                rows.filter { it.layoutId == 8 }.map { it.title })
        assertEquals(db.where("news") { Store.num(it, "sectionName") == 16 }.map { it["title"] },
                rows.first { it.layoutId == 10 }.reviewList.map { it.name })

        // the about row opens the about page, which loads the page the backend names
        m.view!!.findViewById<RecyclerView>(R.id.recyclerView1).scrollToPosition(1)
        TestBackend.settle()
        m.view!!.findViewById<TextView>(R.id.txtAboutMds).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AboutMdsActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutMdsActivity::class.java, intent).setup().get()
        TestBackend.settle()
        val url = db.first("news") { Store.num(it, "sectionName") == 7 }!!["content"] as String
        assertTrue(shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadedUrl.endsWith(url.substringAfter("@")))
    }
}
