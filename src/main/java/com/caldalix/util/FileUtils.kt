package com.caldalix.util

import java.io.File

object FileUtils {

    /**
     * Deletes the file or directory at path with everything under it. Returns false when the
     * path does not exist or something could not be deleted.
     */
    fun deleteDir(path: String): Boolean {
        val dir = File(path)
        return dir.exists() && dir.deleteRecursively()
    }
}
