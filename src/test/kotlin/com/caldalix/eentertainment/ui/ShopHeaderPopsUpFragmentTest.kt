/*
 * Opens the main activity, switches to the second bottom-bar tab and checks that the shop
 * fragment's mList is built from the backend store. Banner images must come from the ads rows with
 * zone 4. Product rows must match each type's first few product names, in store order. The last
 * check fixes the section title rows and their order.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.chaychan.library.BottomBarLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopHeaderPopsUpFragmentTest {
    /** Replies arrive, then layout frames and short timers run. */
    private fun settle() {
        TestBackend.settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        TestBackend.settle()
    }

    /**
     * Returns up to max product names of one type, in store order. type is cast to Double, so the
     * stored values must be doubles.
     */
    private fun names(type: Int, max: Int) = TestBackend.server.store
            .where("products") { (it["type"] as Double).toInt() == type }.take(max).map { it["name"] }

    @Test
    fun shopTabShowsBannerConcertsMeetingsMerchAndFanAidsFromTheBackend() {
        TestBackend.server
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        settle()
        main.findViewById<BottomBarLayout>(R.id.bnv1).getChildAt(1).performClick()
        settle()
        val shop = main.supportFragmentManager.fragments.filterIsInstance<ShopHeaderPopsUpFragment>().first()
        val list = shop.mList

        // banner row: the shop zone's ads (addName 4)
        assertEquals(TestBackend.server.store.where("ads") { (it["zone"] as Double).toInt() == 4 }.map { it["adid"] },
                list.first { it.layoutId == 1 }.imgList.map { it.id.toDouble() })
        // music meetings (type 4) fill the ad row; concerts, merch and fan aids follow their titles
        assertEquals(names(4, 3), list.first { it.layoutId == 3 }.adList.map { it.title })
        // Layout ids 5, 6 and 7 hold one product per row, so filter collects them all. Layout 3
        // carries its products in a single adList instead.
        assertEquals(names(2, 3), list.filter { it.layoutId == 5 }.map { it.title })
        assertEquals(names(1, 4), list.filter { it.layoutId == 6 }.map { it.title })
        assertEquals(names(3, 2), list.filter { it.layoutId == 7 }.map { it.title })
        // The title rows with layoutId 4 must appear in exactly this order.
        assertEquals(listOf("音乐会", "演唱会", "周边产品", "粉丝应援"), list.filter { it.layoutId == 4 }.map { it.title })
    }
}
