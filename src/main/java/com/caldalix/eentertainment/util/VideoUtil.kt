package com.caldalix.eentertainment.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

object VideoUtil {

    /**
     * The file path behind a video Uri from a picker: file Uris give their path, media-store and
     * documents Uris are looked up in the media store. "" when no path is found.
     */
    fun getVideoPathFromUri(context: Context, uri: Uri): String {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path ?: ""
        var contentUri = uri
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                // "video:123"
                "com.android.providers.media.documents" -> contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, docId.substringAfter(':').toLong())
                "com.android.externalstorage.documents" -> if (docId.startsWith("primary:")) {
                    @Suppress("DEPRECATION")
                    return android.os.Environment.getExternalStorageDirectory().path + "/" + docId.substringAfter(':')
                }
            }
        }
        @Suppress("DEPRECATION")
        context.contentResolver.query(contentUri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0) ?: ""
        }
        return ""
    }
}
