/*
 * Adds video picking on top of ImageSelectBaseActivity. pickVideo requests storage write
 * permission if needed, then opens a content chooser for video. The chosen Uri is resolved to a
 * file path off the main thread. If that file exists, its Uri is stored in mVideoUri before
 * handleVideoFile is called for the subclass.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider

import com.caldalix.eentertainment.util.VideoUtil

import java.io.File

/**
 * @see ImageSelectBaseActivity
 */
abstract class VideoSelectBaseActivity : ImageSelectBaseActivity() {

    /**
     * This is a FileProvider content Uri on API 24 and later and a plain file Uri before that. It
     * stays null until a video file has been resolved.
     */
    protected var mVideoUri: Uri? = null

    protected fun pickVideo(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PICK_VIDEO)
        } else {
            openVideoAlbum()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // super runs first so the base class still receives results for its own requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission request reuses REQUEST_PICK_VIDEO, so a grant resumes the pick. A denial
        // or an empty result does nothing.
        if (requestCode == REQUEST_PICK_VIDEO && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openVideoAlbum()
        }
    }

    private fun openVideoAlbum(){
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).apply { type = "video/*" }, REQUEST_PICK_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PICK_VIDEO && resultCode == Activity.RESULT_OK) {
            // A result with no intent yields no video.
            if (data == null) {
                return
            }

            object : AsyncTask<Uri, Unit, String>() {
                override fun doInBackground(vararg p0: Uri?): String {
                    var s = ""
                    val uri = p0[0]
                    if(uri != null){
                        // The result is an empty string when the Uri is null, and the path lookup
                        // stays off the main thread.
                        s = VideoUtil.getVideoPathFromUri(this@VideoSelectBaseActivity, uri)
                    }
                    return s
                }

                override fun onPostExecute(result: String?) {
                    if(result != null){
                        val videoFile = File(result)
                        // A path that does not exist, including an empty one, ends the flow
                        // without calling handleVideoFile.
                        if(videoFile.exists()){
                            // From API 24 on, a file Uri must go through FileProvider, whose
                            // authority has to match the provider declared in the manifest.
                            mVideoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(this@VideoSelectBaseActivity, "com.caldalix.eentertainment.provider", videoFile)
                            } else {
                                Uri.fromFile(videoFile)
                            }
                            handleVideoFile(videoFile)
                        }
                    }
                }
            }.execute(data.data)
        }
    }

    abstract fun handleVideoFile(file: File)

    companion object {
        // Serves as both the permission request code and the activity result code.
        private const val REQUEST_PICK_VIDEO = 1000
    }
}
