package com.caldalix.eentertainment.util

import android.app.Application

class App : Application() {
    companion object {
        /** Id of the next push notification; MyJPushReceiver uses it and counts it up. */
        var NOTIFICATION_ID = 1
    }
}
