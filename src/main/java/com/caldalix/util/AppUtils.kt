package com.caldalix.util

import android.content.Context

/**
 * The installed app's version, as the package manager reports it.
 */
object AppUtils {

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
