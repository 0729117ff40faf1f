/*
 * Provides shared Glide request options that show a fixed drawable while an image loads or when it
 * fails. It also uploads a local file to the server as a multipart JPEG, and saves a bitmap into
 * the public Pictures folder. The upload returns as soon as the request is enqueued. Its handler
 * runs later, and only for a response body that reports success.
 */
package com.caldalix.eentertainment.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import com.bumptech.glide.request.RequestOptions
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.MyMineService
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.util.LogUtil

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

val GLIDE_OPTIONS = RequestOptions()
        .placeholder(R.drawable.placeholder)
        .error(R.drawable.placeholder)

val GLIDE_OPTIONS_AVATAR = RequestOptions()
        .placeholder(R.drawable.default_avatar)
        .error(R.drawable.default_avatar)

/**
 * This has no placeholder, so the view stays as it is while loading and shows the default avatar
 * only on error.
 */
val GLIDE_OPTIONS_AVATAR_NO_PLACEHOLDER = RequestOptions()
        .error(R.drawable.default_avatar)

val GLIDE_OPTIONS_BANNER = RequestOptions()
        .placeholder(R.drawable.default_banner)
        .error(R.drawable.default_banner)

val GLIDE_OPTIONS_GROUP = RequestOptions()
        .placeholder(R.drawable.group_head)
        .error(R.drawable.group_head)

val GLIDE_OPTIONS_BACKGROUND = RequestOptions()
        .placeholder(R.drawable.wallet_top)
        .error(R.drawable.wallet_top)

fun uploadImage(path: String, serverImagePathHandler: (UploadPictureResponse) -> Unit): Boolean {
    return uploadImage(java.io.File(path), serverImagePathHandler)
}

/**
 * Returns false only when the file is missing; true means the request was queued, not that the
 * upload worked.
 */
fun uploadImage(file: java.io.File, serverImagePathHandler: (UploadPictureResponse) -> Unit): Boolean {
    if (!file.exists()) {
        return false
    }
    val media = RequestBody.create(MediaType.parse("image/jpeg"), file)
    // The server receives the image under the form field "imgUrl", with the local file name as its
    // filename.
    val part = MultipartBody.Part.createFormData("imgUrl", file.name, media)
    // If getInstance returns null, nothing is sent, yet the function still returns true.
    val call = MyMineService.getInstance()?.uploadPicture(part)

    call?.enqueue(object : Callback<UploadPictureResponse> {
        override fun onResponse(call: Call<UploadPictureResponse>?, response: Response<UploadPictureResponse>?) {
            // A response without a parsed body ends here and never reaches the handler.
            val res = response?.body() ?: return
            if (res.success) {
                LogUtil.w("upload", res.allImgeUrl)
                LogUtil.w("upload", res.imgeUrl)
                serverImagePathHandler(res)
            }
        }

        override fun onFailure(call: Call<UploadPictureResponse>?, t: Throwable?) {
        }
    })
    return true
}

object ImageUtil {

    /**
     * Writes bmp as picName.jpg into the shared Pictures folder and has the media scanner add it
     * to the gallery. Returns false when the file cannot be written.
     */
    fun saveBmp2Gallery(context: Context, bmp: Bitmap, picName: String): Boolean {
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Fails when the Pictures folder is absent and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) return false
        val file = java.io.File(dir, "$picName.jpg")
        try {
            // use closes the stream even if compress throws; quality 100 keeps the most detail at
            // the largest size.
            file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
            return false
        }
        // The scan runs in the background with no callback, so the image may appear in the gallery
        // after this returns.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf("image/jpeg"), null)
        return true
    }
}
