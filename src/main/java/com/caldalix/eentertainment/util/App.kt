package com.caldalix.eentertainment.util

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.scwang.smart.refresh.footer.BallPulseFooter
import com.scwang.smart.refresh.header.BezierRadarHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class App : Application() {
    companion object {
        /** Id of the next push notification; MyJPushReceiver uses it and counts it up. */
        var NOTIFICATION_ID = 1

        init {
            // The header and footer every refresh layout had by default before SmartRefreshLayout 2.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> BezierRadarHeader(context) }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> BallPulseFooter(context) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The channels MyJPushReceiver posts product and article pushes to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel("NC_ID_PRODUCT", "商品", NotificationManager.IMPORTANCE_DEFAULT))
            manager.createNotificationChannel(NotificationChannel("NC_ID_ARTICLE", "资讯", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }
}
