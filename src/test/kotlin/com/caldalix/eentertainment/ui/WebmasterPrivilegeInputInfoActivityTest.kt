/*
 * Follows a webmaster application as user 301 across four screens, each built from the intent the
 * one before started. They are the info form, the document upload with three album pictures, the
 * star pick (which opens the star list for a result) and the certify result page. The test checks
 * the stored application row (status 0, the chosen star, the entered real name and a non-empty
 * portrait) and the pending text on the result page. The application row is deleted in finally.
 */
package com.caldalix.eentertainment.ui

import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebmasterPrivilegeInputInfoActivityTest {
    /**
     * A getter, so every use reads TestBackend.server.store afresh.
     */
    private val db get() = TestBackend.server.store

    @Test
    fun applyingWithInfoDocumentsAndAStarFilesAnApplicationUnderReview() {
        TestBackend.signIn(301)
        try {
            val info = Robolectric.buildActivity(WebmasterPrivilegeInputInfoActivity::class.java).setup().get()
            info.findViewById<EditText>(R.id.inputName).setText("王小明")
            info.findViewById<EditText>(R.id.inputPhone).setText("13800000301")
            info.findViewById<EditText>(R.id.inputIdCard).setText("11010519491231002X")
            info.findViewById<TextView>(R.id.btnNext).performClick()

            val docs = Robolectric.buildActivity(WebmasterUploadDocActivity::class.java,
                    shadowOf(info).nextStartedActivity).setup().get()
            // All three document slots (front, back and hand) get a picture before Next is tapped.
            for (slot in listOf(R.id.constraintLayoutFront, R.id.constraintLayoutBack, R.id.constraintLayoutHand)) {
                WalletTestImages.pickFromAlbum(docs, docs.findViewById(slot))
            }
            docs.findViewById<TextView>(R.id.btnNext).performClick()

            val pick = Robolectric.buildActivity(WebmasterPrivilegePickStarActivity::class.java,
                    shadowOf(docs).nextStartedActivity).setup().get()
            pick.findViewById<EditText>(R.id.inputName).performClick()
            val starsRequest = shadowOf(pick).nextStartedActivityForResult
            val stars = Robolectric.buildActivity(StarListActivity::class.java, starsRequest.intent).setup().get()
            TestBackend.settle()
            // The star list holds the store's star count capped at 20. For example, 35 stars give
            // 20 and 12 give 12.
            assertEquals(db.table("stars").size.coerceAtMost(20), stars.mList.size)
            val list = stars.findViewById<RecyclerView>(R.id.recyclerView1)
            // Lays the list out so a view holder exists for position 0 before it is looked up.
            layOut(list)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertTrue(stars.isFinishing)
            // The list's result code and intent are handed to the pick screen by hand, because
            // Robolectric does not pass results between activities built separately.
            shadowOf(pick).receiveResult(starsRequest.intent, shadowOf(stars).resultCode, shadowOf(stars).resultIntent)
            assertEquals(stars.mList[0].name, pick.findViewById<EditText>(R.id.inputName).text.toString())

            pick.findViewById<TextView>(R.id.btnNext).performClick()
            TestBackend.settle()
            val result = shadowOf(pick).nextStartedActivity
            assertEquals(CertifyResultActivity::class.java.name, result.component!!.className)
            // Submitting must finish both the pick screen and the upload screen.
            assertTrue(pick.isFinishing)
            assertTrue(docs.isFinishing)
            val application = db.first("webmaster_applications") { (it["userId"] as Number).toInt() == 301 }!!
            assertEquals(0, (application["status"] as Number).toInt())
            assertEquals(stars.mList[0].id, (application["starId"] as Number).toInt())
            assertEquals("王小明", application["realName"])
            // portrait must hold a non-empty string once the uploaded pictures have been sent.
            assertTrue((application["portrait"] as String).isNotEmpty())

            val shown = Robolectric.buildActivity(CertifyResultActivity::class.java, result).setup().get()
            assertEquals("您的资料还在审核中，请耐心等待！", shown.findViewById<TextView>(R.id.txtResult).text.toString())
        } finally {
            db.table("webmaster_applications").removeIf { (it["userId"] as Number).toInt() == 301 }
        }
    }
}
