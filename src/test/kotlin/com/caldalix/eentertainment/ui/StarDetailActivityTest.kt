/*
 * Runs the page of star 3 as signed-in user 521 and checks what it shows and what it writes to the
 * shared store. The first test covers the name, the news tab, following, checking in and giving
 * coins through the donate dialog. The second checks that a gift larger than the fan's balance is
 * refused. The fan and star rows are fetched once, and later assertions read those same objects
 * again, so they rely on the backend updating the rows in place. Each test undoes its writes and
 * switches the session away in finally.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import android.view.View
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class StarDetailActivityTest {
    @Test
    fun fanFollowsChecksInAndGivesCoinsOnAStarPage() {
        val db = TestBackend.server.store
        val fan = db.first("users") { num(it, "userId") == 521 }!!
        val star = db.first("stars") { num(it, "starId") == 3 }!!
        // Both balances are captured before any action, so the gift can be checked as a difference
        // and the values restored afterwards.
        val coinsBefore = num(fan, "hitCoin")
        val starCoinsBefore = num(star, "gotCoins")
        TestBackend.signIn(521)
        try {
            val page = Robolectric.buildActivity(StarDetailActivity::class.java,
                    Intent().putExtra("STAR_ID", 3)).setup().get()
            TestBackend.settle()
            assertEquals(star["starName"], page.findViewById<TextView>(R.id.txtName).text.toString())
            // the news tab lists the star's news
            val news = page.supportFragmentManager.fragments.first { it is StarNewsFragment }
            // Counts news rows with starId 3, starType 0 and contentType 1. The news tab's list
            // must have exactly that many items.
            assertEquals(db.where("news") { num(it, "starId") == 3 && num(it, "starType") == 0 && num(it, "contentType") == 1 }.size,
                    news.view!!.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!.itemCount)

            page.findViewById<TextView>(R.id.txtFollow).performClick()
            TestBackend.settle()
            assertEquals("已关注", page.findViewById<TextView>(R.id.txtFollow).text.toString())
            assertNotNull(db.first("follows") { num(it, "userId") == 521 && num(it, "starId") == 3 })

            page.findViewById<TextView>(R.id.txtSignIn).performClick()
            TestBackend.settle()
            assertEquals("已签到", page.findViewById<TextView>(R.id.txtSignIn).text.toString())
            assertNotNull(db.first("starCheckIns") { num(it, "userId") == 521 && num(it, "starId") == 3 })

            page.findViewById<ImageButton>(R.id.fabGift).performClick()
            TestBackend.settle()
            // The donate dialog is found by its fragment tag. Either !! fails the test if the gift
            // button did not add the dialog or its view is not created yet.
            val dialog = page.supportFragmentManager.findFragmentByTag("DONATE_DIALOG_TAG")!!.view!!
            dialog.findViewById<EditText>(R.id.inputCount).setText("30")
            dialog.findViewById<Button>(R.id.btnOk).performClick()
            TestBackend.settle()
            // A 30-coin gift must move exactly 30 from the fan's hitCoin to the star's gotCoins.
            assertEquals(coinsBefore - 30, num(fan, "hitCoin"))
            assertEquals(starCoinsBefore + 30, num(star, "gotCoins"))
        } finally {
            fan["hitCoin"] = coinsBefore.toDouble()
            star["gotCoins"] = starCoinsBefore.toDouble()
            // Removes only rows this test can have added for user 521. The check-in and donation
            // removals match every star of that user, not just star 3.
            db.table("follows").removeIf { num(it, "userId") == 521 && num(it, "starId") == 3 }
            db.table("starCheckIns").removeIf { num(it, "userId") == 521 }
            db.table("starDonations").removeIf { num(it, "userId") == 521 }
            TestBackend.signIn(0)
        }
    }

    @Test
    fun givingMoreCoinsThanTheFanHasIsStoppedInTheDialog() {
        val db = TestBackend.server.store
        val fan = db.first("users") { num(it, "userId") == 521 }!!
        val coins = num(fan, "hitCoin")
        TestBackend.signIn(521)
        try {
            val page = Robolectric.buildActivity(StarDetailActivity::class.java,
                    Intent().putExtra("STAR_ID", 3)).setup().get()
            TestBackend.settle()
            page.findViewById<ImageButton>(R.id.fabGift).performClick()
            TestBackend.settle()
            val dialog = page.supportFragmentManager.findFragmentByTag("DONATE_DIALOG_TAG")!!.view!!
            // The dialog must show the fan's current coin count, which was read before anything
            // changed.
            assertEquals("$coins", dialog.findViewById<TextView>(R.id.txtStar).text.toString())
            // One coin more than the balance must show the warning at once, before OK is pressed.
            dialog.findViewById<EditText>(R.id.inputCount).setText("${coins + 1}")
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txtWarning).visibility)
            dialog.findViewById<Button>(R.id.btnOk).performClick()
            TestBackend.settle()
            assertEquals("您目前没有那么多榜币！", ShadowToast.getTextOfLatestToast())
            // A refused gift leaves the balance unchanged and writes no donation row for user 521.
            assertEquals(coins, num(fan, "hitCoin"))
            assertNull(db.first("starDonations") { num(it, "userId") == 521 })
        } finally {
            TestBackend.signIn(0)
        }
    }
}
