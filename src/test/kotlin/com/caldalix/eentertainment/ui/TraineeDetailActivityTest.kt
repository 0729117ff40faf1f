/*
 * Opens trainee 31's page as user 3310 and checks the name, the empty fan count and the news tab.
 * It then follows the trainee and gives 15 coins through the donate dialog, checking the store row
 * that each step creates. The follow, the donation and the coin balance are restored in finally.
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.backend.Store

@RunWith(RobolectricTestRunner::class)
class TraineeDetailActivityTest {
    @Test
    fun traineePageShowsNewsAndAFanCanFollowAndGiveCoins() {
        val db = TestBackend.server.store
        val fan = db.first("users") { Store.num(it, "userId") == 3310 }!!
        // The raw stored value is kept unconverted, so finally can put it back exactly as it was.
        val coinsBefore = fan["hitCoin"]
        TestBackend.signIn(3310)
        try {
            val intent = Intent(Intent.ACTION_VIEW).putExtra("STAR_ID", 31)
            val page = Robolectric.buildActivity(TraineeDetailActivity::class.java, intent).setup().get()
            TestBackend.settle()
            assertEquals("林小雨", page.findViewById<TextView>(R.id.txtName).text.toString())
            // With no follows yet, the fan count shows its no-fans text. After following it must
            // read one fan.
            assertEquals("暂无粉丝", page.findViewById<TextView>(R.id.txtFanCount).text.toString())
            val news = page.supportFragmentManager.fragments.first { it is TraineeNewsFragment }
            // Unlike on the star page, news is counted here by starId and contentType only, with
            // no starType filter.
            assertEquals(db.where("news") { Store.num(it, "starId") == 31 && Store.num(it, "contentType") == 1 }.size,
                    news.view!!.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!.itemCount)

            page.findViewById<TextView>(R.id.txtFollow).performClick()
            TestBackend.settle()
            assertEquals("已关注", page.findViewById<TextView>(R.id.txtFollow).text.toString())
            assertNotNull(db.first("follows") { Store.num(it, "userId") == 3310 && Store.num(it, "starId") == 3301 })
            assertEquals("等1位粉丝", page.findViewById<TextView>(R.id.txtFanCount).text.toString())

            page.findViewById<ImageButton>(R.id.fabGift).performClick()
            TestBackend.settle()
            val dialog = page.supportFragmentManager.findFragmentByTag("DONATE_DIALOG_TAG") as DonateDialog
            dialog.view!!.findViewById<EditText>(R.id.inputCount).setText("15")
            dialog.view!!.findViewById<Button>(R.id.btnOk).performClick()
            TestBackend.settle()
            // 85 is a fixed value, so this holds only while user 3310 starts with 100 coins: 100 −
            // 15 = 85.
            assertEquals(85, Store.num(fan, "hitCoin"))
            assertNotNull(db.first("traineeDonations") { Store.num(it, "userId") == 3310 && Store.num(it, "traineeId") == 31 })
        } finally {
            db.table("follows").removeIf { Store.num(it, "userId") == 3310 && Store.num(it, "starId") == 3301 }
            db.table("traineeDonations").removeIf { Store.num(it, "userId") == 3310 && Store.num(it, "traineeId") == 31 }
            fan["hitCoin"] = coinsBefore
            TestBackend.signIn(0)
        }
    }
}
