package com.caldalix.eentertainment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.BackendServer
import java.time.Duration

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

    /** Lets 100 ms of the main thread's clock pass, for animations and delayed work. */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Lays a list out on a 1080x1920 screen, so that its rows are bound. */
    fun layOut(list: View) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
    }

    /** The row of a list whose view [id] shows [text], scrolled into view. */
    fun row(list: RecyclerView, id: Int, text: String): View {
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            frames()
            val v = list.findViewHolderForAdapterPosition(i)?.itemView
            if (v?.findViewById<TextView>(id)?.text?.toString() == text) return v
        }
        throw AssertionError("no row shows $text")
    }

    /** The row at [position] of a list laid out tall enough to bind every row. */
    fun holder(rv: RecyclerView, position: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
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
