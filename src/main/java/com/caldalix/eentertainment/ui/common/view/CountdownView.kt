/*
 * Counts down in the text of a TextView. start copies countdown into a working counter and posts a
 * runnable that shows and decrements it every 1300 ms until it drops below zero, then stops and
 * restores the default label. Detaching only removes pending posts, keeping isCounting and the
 * counter for onAttachedToWindow.
 */
package com.caldalix.eentertainment.ui.common.view

import android.arch.lifecycle.LifecycleObserver
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.TextView
import com.caldalix.eentertainment.R

/**
 * 倒计时控件
 */
class CountdownView(context: Context, attrs: AttributeSet?) : TextView(context, attrs), LifecycleObserver {

    /**
     * Working counter shown and decremented by MyRunnable; stop resets it to countdown.
     */
    private var mCountdownForUse = 0
    var countdown = 0 //倒计时的秒数，为正数
    private val mHandler = Handler()
    private val mRunnable = MyRunnable()
    var isCounting = false
    var onCountdownStartListener : OnCountdownStartListener?= null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CountdownView)
        countdown = ta.getInteger(0,60)
        ta.recycle()
    }

    fun start() {
        // A second start during a run is ignored, so the listener fires once per run.
        if (isCounting) return
        isCounting = true
        mCountdownForUse = countdown
        mHandler.post(mRunnable)

        onCountdownStartListener?.onCountdownStart()
    }

    fun stop() {
        isCounting = false
        mCountdownForUse = countdown
        mHandler.removeCallbacks(mRunnable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A count paused by a detach goes on from where it was.
        if (isCounting) {
            mHandler.removeCallbacks(mRunnable)
            mHandler.post(mRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacks(mRunnable)
    }

    private inner class MyRunnable : Runnable {

        override fun run() {
            // With countdown 3 the text reads 3, 2, 1, 0, and the next tick finds -1 and resets.
            if (mCountdownForUse > -1) {
                text = mCountdownForUse.toString()
                mCountdownForUse--
                mHandler.postDelayed(mRunnable, 1300)
            } else {
                stop()//倒计时自动会循环，在此处结束
                text = "发送验证码" //在此处恢复默认
            }
        }
    }

    interface OnCountdownStartListener{
        fun onCountdownStart()
    }

    companion object {
        private const val TAG = "CountdownView"
    }
}
