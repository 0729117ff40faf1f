/*
 * Fills the trainee application form as user 3310, uploads three photos and a video through
 * picked-file results, then submits. It checks the stored application and that the uploaded video
 * is served back. Each picker request is answered by answerPick, which replays the activity's last
 * started-for-result Intent with a file Uri. The finally block removes the application, trims
 * uploads back to their earlier count and signs in as 0, the id the login test treats as nobody.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.Store
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class JoinAsTraineeActivityTest {
    /**
     * Must be called right after a tap that starts a picker. It answers the pending request with
     * RESULT_OK and the file's Uri, then settles so the upload completes.
     */
    private fun answerPick(page: Activity, file: File) {
        val asked = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestBackend.settle()
    }

    @Test
    fun aSignedInUserFillsTheFormUploadsPhotosAndAVideoAndApplies() {
        val db = TestBackend.server.store
        val uploadsBefore = db.table("uploads").size
        TestBackend.signIn(3310)
        val app = RuntimeEnvironment.getApplication()
        // The storage permission is granted up front, so the activity's permission check passes
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The 3000 bytes are arbitrary, giving a known payload to compare after the upload round
        // trip.
        val video = File(app.cacheDir, "me.mp4").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        try {
            val page = Robolectric.buildActivity(JoinAsTraineeActivity::class.java).setup().get()
            page.findViewById<EditText>(R.id.inputName).setText("新练习生")
            page.findViewById<RadioButton>(R.id.radioButtonFemale).performClick()
            page.findViewById<View>(R.id.inputBirthday).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                // DatePicker months count from zero, so month 4 appears as 05 in the field, as the
                // next assertion expects.
                updateDate(2006, 4, 6)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("2006-05-06", page.findViewById<EditText>(R.id.inputBirthday).text.toString())
            page.findViewById<EditText>(R.id.inputHeight).setText("168")
            page.findViewById<EditText>(R.id.inputWeight).setText("50")
            page.findViewById<EditText>(R.id.inputStar).setText("偶像")
            page.findViewById<EditText>(R.id.inputHobby).setText("唱歌")
            page.findViewById<EditText>(R.id.inputPhone).setText("13800138000")
            page.findViewById<EditText>(R.id.inputEmail).setText("new@example.com")
            page.findViewById<EditText>(R.id.inputSpecialty).setText("舞蹈")

            for (slot in listOf(R.id.imgUploadImg, R.id.imgUploadImgLeft, R.id.imgUploadImgRight)) {
                page.findViewById<View>(slot).performClick()
                (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
                answerPick(page, photo)
            }
            page.findViewById<View>(R.id.imgUploadVideo).performClick()
            answerPick(page, video)
            // Three photos and one video each add one uploads row.
            assertEquals(uploadsBefore + 4, db.table("uploads").size)

            page.findViewById<View>(R.id.btnAdd).performClick()
            TestBackend.settle()
            val applied = db.first("trainneApplications") { Store.num(it, "userId") == 3310 }!!
            assertEquals("新练习生", applied["name"])
            // Choosing the female radio button stores sex as the string 1.
            assertEquals("1", applied["sex"])
            assertEquals("2006-05-06", applied["birthday"])
            assertTrue(page.isFinishing)
            assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast())
            // the uploaded video is served back at the URL the application holds
            assertArrayEquals(video.readBytes(), URL(applied["videoUrl"] as String).readBytes())
        } finally {
            db.table("trainneApplications").removeIf { Store.num(it, "userId") == 3310 }
            // Rows are dropped from the end until the table is back to its earlier size, which
            // relies on this test's uploads having been appended last.
            while (db.table("uploads").size > uploadsBefore) db.table("uploads").removeAt(db.table("uploads").size - 1)
            TestBackend.signIn(0)
        }
    }
}
