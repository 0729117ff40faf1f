/*
 * Checks that finishAll finishes each collected activity and empties ActivityCollector.activities.
 * That list is shared state outside the test instance, so @Before clears it and entries left by
 * other tests are not counted.
 */
package com.caldalix.util

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityCollectorTest {
    @Before
    fun clear() = ActivityCollector.activities.clear()

    @Test
    fun finishAllFinishesEveryActivityAndEmptiesTheList() {
        // create() runs onCreate, giving a live activity whose isFinishing reports finish().
        val first = Robolectric.buildActivity(Activity::class.java).create().get()
        val second = Robolectric.buildActivity(Activity::class.java).create().get()
        ActivityCollector.addActivity(first)
        ActivityCollector.addActivity(second)

        ActivityCollector.finishAll()

        assertTrue(first.isFinishing)
        assertTrue(second.isFinishing)
        assertTrue(ActivityCollector.activities.isEmpty())
    }
}
