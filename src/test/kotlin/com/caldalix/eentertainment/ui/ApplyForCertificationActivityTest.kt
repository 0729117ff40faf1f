/*
 * Robolectric test that runs the two-step certification flow for a signed-in user and checks the
 * certification row the backend stores. Robolectric starts no activity on its own, so the test
 * takes each started intent and builds the next activity from it. It fills both forms, reads the
 * SMS code from the store, submits, and checks that a second application is refused while this one
 * is pending. The finally block removes the rows written here, so the store is back to its seeded
 * state for other tests.
 */
package com.caldalix.eentertainment.ui

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApplyForCertificationActivityTest {
    /**
     * A getter, so each use reads the store of the lazily started server.
     */
    private val db get() = TestBackend.server.store

    @Test
    fun traineeCertificationGoesThroughBothStepsAndIsThenUnderReview() {
        // Puts user id 301 into the default preferences and starts the backend before any activity
        // is built.
        TestBackend.signIn(301)
        try {
            val apply = Robolectric.buildActivity(ApplyForCertificationActivity::class.java).setup().get()
            apply.findViewById<android.view.View>(R.id.imgTrainee).performClick()
            TestBackend.settle()
            val step1Intent = shadowOf(apply).nextStartedActivity
            // Tapping the trainee image asks for apply type 2, which the stored row is checked
            // against later.
            assertEquals(2, step1Intent.getIntExtra("APPLY_TYPE", 0))

            val step1 = Robolectric.buildActivity(CertifyArtist1Activity::class.java, step1Intent).setup().get()
            step1.findViewById<EditText>(R.id.inputName).setText("李练习")
            step1.findViewById<TextView>(R.id.txtSelectBirthday).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                // DatePicker months count from zero, so month 4 is May and the field shows
                // 2001-05-20.
                updateDate(2001, 4, 20)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // Runs the work posted to the main thread so the picked date reaches the field.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("2001-05-20", step1.findViewById<EditText>(R.id.inputBirthday).text.toString())
            step1.findViewById<TextView>(R.id.txtSelectDocType).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Lets the document type chosen by confirming the dialog reach the form.
            shadowOf(Looper.getMainLooper()).idle()
            step1.findViewById<EditText>(R.id.inputIdCard).setText("11010520010520002X")
            step1.findViewById<EditText>(R.id.inputPersonalInfo).setText("唱跳练习两年")
            step1.findViewById<TextView>(R.id.btnNext).performClick()

            val step2 = Robolectric.buildActivity(CertifyArtist2Activity::class.java, shadowOf(step1).nextStartedActivity).setup().get()
            TestBackend.settle()
            // Fills each of the four image slots of step 2 in turn.
            for (slot in listOf(R.id.imgLicense, R.id.imgLegalPersonFront, R.id.imgLegalPersonBack, R.id.imgArtistCertificationLetter)) {
                WalletTestImages.pickFromAlbum(step2, step2.findViewById(slot))
            }
            step2.findViewById<EditText>(R.id.inputName).setText("李家长")
            step2.findViewById<EditText>(R.id.inputIdCard).setText("110105197001010011")
            // The number entered here is the one the code lookup below matches on.
            step2.findViewById<EditText>(R.id.inputLegalPersonDocType).setText("13800000301")
            step2.findViewById<TextView>(R.id.txtGetCode).performClick()
            TestBackend.settle()
            // The backend stores each sent code in sms_codes; last() takes the newest row for this
            // number.
            val code = db.where("sms_codes") { it["telenumber"] == "13800000301" }.last()["code"] as String
            step2.findViewById<EditText>(R.id.inputLegalPersonIdCard).setText(code)
            step2.findViewById<TextView>(R.id.btnSubmit).performClick()
            TestBackend.settle()

            // Both step screens finish on submit, but the first screen, apply, stays open and is
            // used again below.
            assertTrue(step2.isFinishing)
            assertTrue(step1.isFinishing)
            val row = db.first("certifications") { (it["userId"] as Number).toInt() == 301 }!!
            assertEquals(2, (row["type"] as Number).toInt())
            // The new application has status 0, and the refusal checked below holds while it is in
            // that state.
            assertEquals(0, (row["status"] as Number).toInt())
            assertEquals("李练习", row["name"])
            assertEquals("2001-05-20", row["birthday"])
            assertTrue((row["invitationPic"] as String).isNotEmpty())

            // While it is under review, another application is refused with the backend's reason.
            apply.findViewById<android.view.View>(R.id.imgArtist).performClick()
            TestBackend.settle()
            assertEquals("您的认证申请正在审核中", ShadowToast.getTextOfLatestToast())
        } finally {
            // Runs even when an assertion fails, and removes only this user's certification and
            // code rows.
            db.table("certifications").removeIf { (it["userId"] as Number).toInt() == 301 }
            db.table("sms_codes").removeIf { it["telenumber"] == "13800000301" }
        }
    }
}
