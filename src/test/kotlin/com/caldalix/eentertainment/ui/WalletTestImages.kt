/*
 * Lets a test fill an image slot with one call. It clicks the slot, chooses the second entry of
 * the dialog that opens, answers the resulting activity-for-result request with a newly written
 * 40×30 PNG from the cache directory, then settles the backend.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import com.caldalix.eentertainment.TestBackend
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Picks a picture "from the album" the way a person does on an image slot of an ImageSelectBaseActivity. */
object WalletTestImages {
    fun pickFromAlbum(activity: Activity, slot: View) {
        slot.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // Clicks list item 1, the second choice. The helper relies on that being the album entry.
        list.performItemClick(list.adapter.getView(1, null, list), 1, list.adapter.getItemId(1))
        val request = shadowOf(activity).nextStartedActivityForResult
        // nanoTime in the file name gives every picked picture its own file, so repeated picks
        // never overwrite one another.
        val png = File(activity.cacheDir, "album-${System.nanoTime()}.png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png)
        // Delivers RESULT_OK, with the file's URI as data, to the request the activity itself
        // started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        TestBackend.settle()
    }
}
