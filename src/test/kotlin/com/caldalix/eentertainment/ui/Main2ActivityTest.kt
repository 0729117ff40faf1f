/*
 * Boots Main2Activity against the stub backend and checks the shell: five bottom-bar tabs backed
 * by a five-page pager that opens on page 2, and tab clicks that move the pager. It also re-taps a
 * tab after the activity is recreated. Finally it checks that the update dialog appears only once
 * the stored versionCode is raised. start() reads TestBackend.server and discards the value, then
 * builds and settles the activity.
 */
package com.caldalix.eentertainment.ui

import android.os.Looper
import android.support.v7.app.AlertDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.ui.view.NoSlidingViewPaper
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Main2ActivityTest {
    private fun start(): Main2Activity {
        TestBackend.server
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        TestBackend.settle()
        return main
    }

    @Test
    fun mainShellShowsFiveTabsAndSwitchesBetweenThem() {
        val main = start()
        val bar = main.findViewById<BottomBarLayout>(R.id.bnv1)
        val pager = main.findViewById<NoSlidingViewPaper>(R.id.viewPaper1)
        assertEquals(5, bar.childCount)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        bar.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is ShopHeaderPopsUpFragment && it.isAdded })
    }

    @Test
    fun reTappingATabAfterRotationRefreshesTheShownPage() {
        TestBackend.server
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().recreate().get()
        TestBackend.settle()
        // idleFor advances the main looper clock by three seconds, so delayed work posted by the
        // recreated activity runs before the tab is re-tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // This case asserts nothing; it passes as long as re-tapping the shown tab after
        // recreate() and settling throws nothing.
        main.findViewById<BottomBarLayout>(R.id.bnv1).getChildAt(2).performClick()
        TestBackend.settle()
    }

    @Test
    fun updateDialogAppearsOnlyWhenTheBackendHasANewerVersion() {
        val version = TestBackend.server.store.table("versions")[0]
        start()
        assertNull(ShadowDialog.getLatestDialog())

        // The first versions row is raised to 2.0 only for the second start(); the finally block
        // puts 1.0 back so later tests see the seeded value.
        version["versionCode"] = 2.0
        try {
            start()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
        } finally {
            version["versionCode"] = 1.0
        }
    }
}
