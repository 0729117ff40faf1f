/*
 * Opens a fan's homepage as user 104 viewing fan 102 and checks the profile fields loaded from the
 * backend. It then taps follow and checks both the button text and the new follows row. The
 * finally block deletes every follows row of user 104, not only the one just added.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FanDetailActivityTest {
    @Test
    fun aFansHomepageShowsTheirProfileAndCanBeFollowed() {
        val db = TestBackend.server.store
        TestBackend.signIn(104)
        val fan = Robolectric.buildActivity(FanDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), FanDetailActivity::class.java).putExtra("FAN_ID", 102)).setup().get()
        try {
            TestBackend.settle()
            assertEquals("星光站长", fan.findViewById<TextView>(R.id.txtName).text.toString())
            assertEquals("专注应援十年", fan.findViewById<TextView>(R.id.txtCompanyName).text.toString())

            fan.findViewById<TextView>(R.id.txtFollow).performClick()
            TestBackend.settle()
            assertEquals("已关注", fan.findViewById<TextView>(R.id.txtFollow).text.toString())
            // The follows table keeps the followed fan in its starId column, so following fan 102
            // is looked up there.
            assertNotNull(db.first("follows") { (it["userId"] as Number).toInt() == 104 && (it["starId"] as Number).toInt() == 102 })
        } finally {
            db.table("follows").removeIf { (it["userId"] as Number).toInt() == 104 }
        }
    }
}
