/*
 * Plays a video from a URL passed in the launching intent and overlays it with scrolling comments
 * that a background thread generates while the comment view is active. Once the comment view
 * reports it is prepared, it sets the show flag, starts drawing and spawns the generator thread,
 * which loops on that flag. onStop clears the flag, waits for the thread to finish, then releases
 * both views. On API 26 and later, pressing back turns the screen into a picture-in-picture window
 * instead of closing it.
 */
package com.caldalix.eentertainment.ui

import android.app.PictureInPictureParams
import android.graphics.Color
import android.os.Build
import android.util.Rational

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity

import java.util.Random

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_video_detail_with_danmu.*

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

class VideoDetailWithDanmuActivity : SimpleBaseActivity() {
    private lateinit var mDanmakuContext: DanmakuContext
    /**
     * Stays null below API 26, so the safe calls in onBackPressed never touch it there.
     */
    private var mPictureInPictureParamsBuilder: PictureInPictureParams.Builder? = null
    private var mVideoUrl: String = ""
    /**
     * Volatile because the generator thread reads this flag in its loop while other code writes
     * it, so clearing it in onStop is seen by the loop.
     */
    @Volatile
    private var mShowDanmaku: Boolean = false
    private var mDanmakuThread: Thread? = null
    /**
     * Yields an empty collection, so the comment view starts blank and every comment comes from
     * addDanmaku.
     */
    private val mParser = object : BaseDanmakuParser() {
        override fun parse(): IDanmakus {
            return Danmakus()
        }
    }


    override fun getMLayoutResId(): Int {
        return R.layout.activity_video_detail_with_danmu
    }

    override fun initData() {
        mVideoUrl = intent.getStringExtra(VIDEO_URL)

        if (Build.VERSION.SDK_INT >= 26) {
            mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
        }
    }

    override fun initViews() {
        videoPlayer.setUp(mVideoUrl, "", Jzvd.SCREEN_WINDOW_NORMAL)
        videoPlayer.startVideo()

        danmakuView.enableDanmakuDrawingCache(true)
        danmakuView.setCallback(object : DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer?) {
            }

            override fun drawingFinished() {
            }

            override fun danmakuShown(danmaku: BaseDanmaku?) {
            }

            // Runs only after prepare() below finishes; the flag must be true before
            // generateSomeDanmaku or its loop would end at once.
            override fun prepared() {
                mShowDanmaku = true
                danmakuView.start()
                generateSomeDanmaku()
            }
        })
        // The context must exist before prepare and before any addDanmaku call, which uses its
        // factory.
        mDanmakuContext = DanmakuContext.create()
        danmakuView.prepare(mParser, mDanmakuContext)
    }

    override fun onBackPressed() {
        // If the player consumes the back press itself, nothing else happens.
        if (Jzvd.backPress()) {
            return
        }

        if (Build.VERSION.SDK_INT >= 26) {
            if (!isInPictureInPictureMode) {
                // Uses the player's current pixel size, e.g. 1080×608, as the window's aspect
                // ratio.
                mPictureInPictureParamsBuilder?.setAspectRatio(
                    Rational(
                        videoPlayer.width,
                        videoPlayer.height
                    )
                )
                // When already in picture-in-picture mode, back does nothing on these versions.
                enterPictureInPictureMode(mPictureInPictureParamsBuilder?.build())
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()
        mShowDanmaku = false
        // Blocks until the loop sees the cleared flag, which can take up to one sleep of at most
        // 299 ms, so no comment is added after release below.
        mDanmakuThread?.join()
        danmakuView.release()
        Jzvd.releaseAllVideos()
    }

    private fun addDanmaku(content: String, withBorder: Boolean) {
        val danmaku: BaseDanmaku =
            mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        danmaku.text = content
        danmaku.padding = 5
        danmaku.textSize =
            sp2px(20f)
        danmaku.textColor = Color.WHITE
        // Stamping the view's current time makes the comment start scrolling immediately.
        danmaku.time = danmakuView.currentTime
        if (withBorder) {
            danmaku.borderColor = Color.GREEN
        }
        danmakuView.addDanmaku(danmaku)
    }

    private fun generateSomeDanmaku() {
        mDanmakuThread = thread {
            while (mShowDanmaku) {
                // A value such as 42 gives the text "4242" and a 42 ms pause before the next
                // comment.
                val time = Random().nextInt(300)
                val content = "$time$time"
                addDanmaku(content, false)

                Thread.sleep(time.toLong())
            }
        }
    }

    private fun sp2px(spValue: Float): Float {
        val fontScale = resources.displayMetrics.scaledDensity
        // Adding 0.5 rounds to nearest when truncated; e.g. 20 sp at scaled density 3 gives 60.5.
        return spValue * fontScale + 0.5f
    }

    companion object {
        const val VIDEO_URL = "VIDEO_URL"
    }
}
