/*
 * Drives the image-topic editor end to end under Robolectric. It opens the editor as a star page
 * would and picks an album image through the selector's dialog. It then feeds back a generated
 * PNG, lets the test backend upload it, posts the topic and checks the stored row. The topics
 * table is copied before the run and restored in the finally block, so the appended topic does not
 * stay in the store.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.ui.common.view.TopicEditText
import com.caldalix.ui.view.imageselector.ImageSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Store.num
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class EditTopicImgActivityTest {
    @Test
    fun postAnImageTopicFromAStarPage() {
        val db = TestBackend.server.store
        // The copy is a new ArrayList, so later appends to the live table do not change the
        // snapshot that the finally block writes back.
        val before = ArrayList(db.table("topics"))
        try {
            TestBackend.signIn(4101)
            val app = RuntimeEnvironment.getApplication()
            // as a star's page opens it, with its star picked
            val intent = Intent(app, EditTopicImgActivity::class.java)
                    .putExtra("MAIN_STAR", SelectTopicStar(2, 9101, "星河", true, "")).putExtra("RELATED_TYPE", 1)
            val edit = Robolectric.buildActivity(EditTopicImgActivity::class.java, intent).setup().get()

            // tap the add slot, pick from the album
            val selector = edit.findViewById<ImageSelector>(R.id.imageSelector)
            // The selector's RecyclerView has no child views until it is measured and laid out;
            // without this, findViewHolderForAdapterPosition(0) returns null and the !! throws.
            selector.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            selector.layout(0, 0, 1080, 2000)
            selector.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Index 1 of the dialog's list is the album entry, which the next assertion confirms
            // by expecting an ACTION_GET_CONTENT request.
            shadowOf(dialog.listView).performItemClick(1)
            val pick = shadowOf(edit).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

            val photo = File(app.cacheDir, "picked.png")
            // A real 40 by 30 PNG is written so the activity has a decodable file; the result
            // Intent then carries a file Uri pointing at it.
            FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            // Settling lets the upload finish, so the selector's single entry holds a non-empty
            // remotePath.
            TestBackend.settle()
            val remote = selector.mList.single().remotePath
            assertTrue(remote.isNotEmpty())

            edit.findViewById<TopicEditText>(R.id.inputContent).append("现场照片")
            edit.findViewById<TextView>(R.id.txtSend).performClick()
            TestBackend.settle()
            val posted = db.table("topics").last()
            assertEquals(4101, num(posted, "userId"))
            assertEquals("现场照片", posted["content"])
            // The post must list exactly the uploaded remote path, which shows the editor sends
            // what the selector got back and not the local file.
            assertEquals(listOf(remote), posted["pictures"])
            assertTrue(edit.isFinishing)
        } finally {
            db.table("topics").clear()
            db.table("topics").addAll(before)
        }
    }
}
