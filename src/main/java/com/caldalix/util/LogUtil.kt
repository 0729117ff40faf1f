package com.caldalix.util

import android.util.Log

/**
 * Warning-level logging for Kotlin and Java callers (JvmStatic, so Java writes LogUtil.w).
 */
object LogUtil {
    @JvmStatic
    fun w(tag: String, msg: String?) {
        // Log rejects a null message, so a null one is written as "null".
        Log.w(tag, msg.toString())
    }
}
