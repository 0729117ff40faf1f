/*
 * Counts down to startTime, then to endTime, both epoch milliseconds compared with
 * System.currentTimeMillis, and shows the gap as days, hours, minutes and seconds. startCountdown
 * shows the digits, draws once and posts MyRunnable. MyRunnable redraws and posts itself again
 * every DELAY_TIME while isRunning holds. Once the current time passes endTime, displayTime sets
 * the ended title and calls stopCountdown, which removes pending posts and hides the digits. Set
 * both times before starting.
 */
package com.caldalix.eentertainment.ui.common.view

import android.content.Context
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R

@Suppress("DEPRECATION")
class ProductCountdownView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    // Handler() binds to the Looper of the thread that constructs the view, so ticks run on the
    // thread that may touch these TextViews.
    private val mHandler = Handler()
    private val mRunnable = MyRunnable()

    var isRunning = false
    // If both times are left at 0, any current time is past endTime, so the first draw shows the
    // ended state.
    var startTime = 0L
    var endTime = 0L

    init {
        // Inflates with this view as root, so findViewById below finds the layout's TextViews
        // among its own children.
        inflate(context, R.layout.view_product_countdown, this)
    }

    fun startCountdown() {
        isRunning = true
        hideTime(false)
        displayTime()
        // 开始倒计时
        mHandler.postDelayed(mRunnable, DELAY_TIME)
    }

    fun stopCountdown() {
        isRunning = false
        // 移除延时任务
        mHandler.removeCallbacks(mRunnable)
        // 隐藏倒计时数字
        hideTime(true)
    }

    private inner class MyRunnable : Runnable {
        override fun run() {

            // displayTime may call stopCountdown and clear isRunning, so the check must come after
            // it for the chain of posts to end.
            displayTime()
            // 延时 1 秒准备下一次
            if (isRunning) mHandler.postDelayed(mRunnable, DELAY_TIME)
        }
    }

    fun displayTime() {
        val nowTime = System.currentTimeMillis()
        when {
            nowTime < startTime -> {
                // 未开始，剩余时间 = 开始时间 - 当前时间
                findViewById<TextView>(R.id.tv_title).text = "距离开始还有"
                calculateTime(nowTime, startTime)
            }
            // A time equal to endTime falls to the else branch and shows zeros; only a later time
            // counts as ended.
            nowTime > endTime -> {
                // 已结束
                findViewById<TextView>(R.id.tv_title).text = "已结束"
                stopCountdown()
            }
            else -> {
                // 进行中，剩余时间 = 结束时间 - 当前时间
                findViewById<TextView>(R.id.tv_title).text = "距离结束还有"
                calculateTime(nowTime, endTime)
            }
        }
    }

    // The parameters shadow the fields. The gap is split by whole units: for 90,061,000 ms that is
    // 1 day, the rest 3,661,000 gives 1 hour, the rest 61,000 gives 1 minute and the rest 1,000
    // gives 1 second. A negative gap leaves the old digits in place.
    private fun calculateTime(startTime: Long, endTime: Long) {
        // 剩余时间
        val leftTime = endTime - startTime
        if (leftTime >= 0L) {
            // 有效时间
            // 天数
            val day = leftTime / DAY
            val leftDayTime = leftTime % DAY
            val hour = leftDayTime / HOUR
            val leftHourTime = leftDayTime % HOUR
            val minute = leftHourTime / MINUTE
            val leftMinuteTime = leftHourTime % MINUTE
            val second = leftMinuteTime / SECOND
            // 显示剩余时间
            findViewById<TextView>(R.id.tv_value_day).text = day.toString()
            findViewById<TextView>(R.id.tv_value_hour).text = hour.toString()
            findViewById<TextView>(R.id.tv_value_minute).text = minute.toString()
            findViewById<TextView>(R.id.tv_value_second).text = second.toString()
        }
    }

    // INVISIBLE keeps each view's space, so the layout does not shift when the digits are toggled.
    private fun hideTime(isHide: Boolean) {
        if (isHide) {
            findViewById<TextView>(R.id.tv_value_day).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_label_day).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_value_hour).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_label_hour).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_value_minute).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_label_minute).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_value_second).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_label_second).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_value_day).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_label_day).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_value_hour).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_label_hour).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_value_minute).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_label_minute).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_value_second).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_label_second).visibility = View.VISIBLE
        }
    }

    companion object {
        const val DAY = 1000 * 60 * 60 * 24

        const val HOUR = 1000 * 60 * 60

        const val MINUTE = 1000 * 60

        const val SECOND = 1000

        const val DELAY_TIME = 1000L
    }

}
