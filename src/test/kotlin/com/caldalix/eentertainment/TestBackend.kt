package com.caldalix.eentertainment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer

/** One backend stand-in for the test JVM; every base URL of the app is pointed at it before first use. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer(BackendServer.seededStore()).also {
            val api = it.start(0)
            System.setProperty("api.base", api)
            System.setProperty("api.mimc", api + "mimc/")
            System.setProperty("api.weixin", api + "weixin/sns/")
            System.setProperty("api.weibo", api + "weibo/2/")
            System.setProperty("api.map", api + "amap/v3/geocode/")
            System.setProperty("amap.search", api + "amap-search/")
        }
    }

    /** Lets network replies and background work reach the main thread. */
    fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    /** Signs in as the app keeps it: the user id in the default preferences (0 = signed out). */
    fun signIn(userId: Int) {
        server
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("PK_USER_ID", userId).commit()
    }

    /** Starts the activity that the manifest declares as the launcher, as Android's launcher does. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): Activity {
        server
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0)[0].activityInfo
        val type = Class.forName(info.name) as Class<Activity>
        return Robolectric.buildActivity(type, main.setClassName(info.packageName, info.name)).setup().get()
    }
}
