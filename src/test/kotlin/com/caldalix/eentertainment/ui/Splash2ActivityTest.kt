/*
 * Drives the splash screen against the shared test backend. One test checks two things: the ad
 * banner has one page for each zone-0 ad row in the store, and tapping skip starts the main shell
 * and finishes the splash. The other test lets the main looper run with no tap and checks that the
 * countdown reaches the main shell by itself.
 */
package com.caldalix.eentertainment.ui

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Splash2ActivityTest {
    /**
     * Searches the view tree depth-first for the first ViewPager and returns null if there is
     * none. The test reaches the banner's pager by walking the banner's children, not by an id.
     */
    private fun findPager(v: View): ViewPager? = when (v) {
        is ViewPager -> v
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findPager(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun launchAdsFromTheBackendAreShownAndSkipOpensTheMainShell() {
        val splash = TestBackend.launch()
        assertTrue(splash is Splash2Activity)
        TestBackend.settle()

        val banner = splash.findViewById<ConvenientBanner<*>>(R.id.banner)
        assertEquals(View.VISIBLE, banner.visibility)
        // Ad rows keep zone as a Double, so it is cast and truncated before it is compared with 0.
        assertEquals(TestBackend.server.store.where("ads") { (it["zone"] as Double).toInt() == 0 }.size,
                findPager(banner)!!.adapter!!.count)

        splash.findViewById<TextView>(R.id.txtSkip).performClick()
        assertEquals(Main2Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun countdownMovesOnToTheMainShellWithoutATap() {
        val splash = TestBackend.launch()
        assertEquals("跳过(3)", splash.findViewById<TextView>(R.id.txtSkip).text.toString())
        // Advances main-looper time by 1300 × 4 = 5200 ms. The label starts at 3, and the next
        // assertion needs the countdown to have finished and launched the main shell within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300 * 4))
        assertEquals(Main2Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
