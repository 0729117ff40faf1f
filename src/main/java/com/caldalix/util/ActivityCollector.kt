package com.caldalix.util

import android.app.Activity

/**
 * Holds every live activity (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy), so the whole app can be closed at once.
 */
object ActivityCollector {

    val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every held activity that is not already finishing and empties the list.
     */
    fun finishAll() {
        // A copy is walked, as finishing may lead back to removeActivity.
        for (activity in activities.toList()) {
            if (!activity.isFinishing) activity.finish()
        }
        activities.clear()
    }
}
