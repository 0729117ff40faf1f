/*
 * Handles the app's navigation, animation, timing and membership tasks. It launches Main2Activity
 * only when ActivityCollector holds none, and plays a floating-heart animation on an ImageView
 * whose drawables come from the HeartColor tag on the view. It measures the time between two
 * timestamp strings. It also checks membership through MyMineService before saving the image shown
 * in a view to the gallery, and that save path runs as saved user id, then network callback, then
 * background save, then the caller's callback.
 */
@file:JvmName("HelperKt")

package com.caldalix.eentertainment.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.net.MyMineService
import com.caldalix.eentertainment.ui.Main2Activity
import com.caldalix.ui.showToast
import com.caldalix.util.ActivityCollector

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Random

import kotlin.math.abs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import spencerstudios.com.bungeelib.Bungee

fun hasMainActivity() = 0 < ActivityCollector.activities.filter { it is Main2Activity }.size

/**
 * Starting the activity and playing the fade transition are both skipped when a Main2Activity is
 * already open.
 */
fun launchMainActivity(activity: Activity) {
    if (!hasMainActivity()) {
        activity.startActivity(Intent(activity, Main2Activity::class.java))
        Bungee.fade(activity)
    }
}

/**
 * Floats the heart up with a random sideways sway, growth and fade. tanslationXBound and
 * tanslationYMax must be positive, or Random.nextInt throws.
 */
fun blowHeart(
        random: Random,
        heart: ImageView,
        // 位移计算值的最大值
        tanslationXBound: Int,
        tanslationYMax: Int,
        tanslationYMin: Int,
        scaleBigBound: Float,
        scaleSmallBound: Float,
        alphaBound: Float,
        animDuration: Long) {
    // Each sway point is a random sign times a value in [0, bound), so it lies strictly between
    // -bound and bound.
    val tx1 = getPN(random) * random.nextInt(tanslationXBound)
    val tx2 = getPN(random) * random.nextInt(tanslationXBound)
    val tx3 = getPN(random) * random.nextInt(tanslationXBound)

    // 向上位移，至少为 tanslationYMin
    val ty1 = random.nextInt(tanslationYMax) * -1
    // For example, with a min of 100, a roll of -40 becomes -140, while a roll of -300 stays -300.
    val ty = if (abs(ty1) < tanslationYMin) ty1 - tanslationYMin else ty1
    // The scale peaks at a value in [scaleBigBound, scaleBigBound + 1) and then settles at one in
    // [scaleSmallBound, scaleSmallBound + 1).
    val sb = random.nextFloat() + scaleBigBound
    val ss = random.nextFloat() + scaleSmallBound

    val aX = ObjectAnimator.ofFloat(heart, "translationX", 0f, tx1.toFloat(), tx2.toFloat(), tx3.toFloat())
    val aY = ObjectAnimator.ofFloat(heart, "translationY", 0f, ty.toFloat())
    val aScaleX = ObjectAnimator.ofFloat(heart, "scaleX", 0f, sb.toFloat(), ss)
    val aScaleY = ObjectAnimator.ofFloat(heart, "scaleY", 0f, sb.toFloat(), ss)
    val aAlpha = ObjectAnimator.ofFloat(heart, "alpha", 1f, alphaBound.toFloat())

    val set = AnimatorSet()
    // The duration scales with the rise. For example, ty -250 with a max of 500 and animDuration
    // 2000 gives 1000 ms, and the extra added by the minimum rise can push it past animDuration.
    set.duration = abs(ty) * animDuration / tanslationYMax
    set.interpolator = DecelerateInterpolator()
    set.playTogether(aX, aY, aScaleX, aScaleY, aAlpha)
    set.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}

        // Swaps to the burst drawable for the tag and waits 1000 ms. It then fades the view to
        // alpha 0 and restores the plain heart drawable, so the view ends invisible at its moved
        // position.
        override fun onAnimationEnd(animation: Animator) {
            // Any tag that is not ORANGE or BLUE, including null, falls to the green drawables.
            heart.setImageResource(when (heart.tag) {
                HeartColor.ORANGE -> R.drawable.ic_blow_orange
                HeartColor.BLUE -> R.drawable.ic_blow_blue
                else -> R.drawable.ic_blow_green
            })
            heart.animate().setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator) {
                    heart.setImageResource(when (heart.tag) {
                        HeartColor.ORANGE -> R.drawable.ic_heart_orange
                        HeartColor.BLUE -> R.drawable.ic_heart_blue
                        else -> R.drawable.ic_heart_green
                    })
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}
            }).setStartDelay(1000L).alpha(0f)
        }

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationStart(animation: Animator?) {}
    })
    set.start()
}

fun getPN(random: Random) = if (random.nextBoolean()) 1 else -1

/**
 * Returns end minus start in milliseconds. It gives 0L if either string fails to parse or if the
 * end comes before the start. For example, "10:00:00" to "10:01:30" on the same day gives 90000.
 */
fun getDuration(start: String, end: String, formatStr: String = "yyyy-MM-dd HH:mm:ss"): Long {
    val sdf = SimpleDateFormat(formatStr)

    val startD = try {
        sdf.parse(start)
    } catch (e: ParseException) {
        e.printStackTrace()
        null
    }

    val endD = try {
        sdf.parse(end)
    } catch (e: ParseException) {
        e.printStackTrace()
        null
    }

    return if (startD == null || endD == null) 0L else {
        val t = endD.time - startD.time
        if (t < 0L) 0L else t
    }
}

/**
 * A stored user id of 0 or less counts as logged out, so no request is made.
 */
fun amIVip(context: Context, imageView: ImageView, onSaveSuccess: () -> Unit) {
    val userId = PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("PK_USER_ID", 0)
    if (userId <= 0) {
        context.showToast("您还没有登录")
        return
    }
    // If getInstance returns null, the safe calls skip the request and show no toast.
    MyMineService.getInstance()?.getUserInfo(userId)?.enqueue(object : Callback<GetUserInfoResponse> {
        override fun onFailure(call: Call<GetUserInfoResponse>?, t: Throwable?) {
            context.showToast("请求失败，请稍后重试")
        }

        override fun onResponse(call: Call<GetUserInfoResponse>?, response: Response<GetUserInfoResponse>?) {
            val body = response?.body()
            // A null body, an unsuccessful response, or an isVip that is null or false each block
            // the save.
            if (body == null || !body.success || body.data?.isVip != true) {
                context.showToast("您不是会员")
                return
            }
            // The view must hold a BitmapDrawable, or this cast throws inside the callback.
            saveBitmap2Gallery(context, (imageView.drawable as BitmapDrawable).bitmap, onSaveSuccess)
        }
    })
}

/**
 * A null bitmap returns quietly, and the callback never runs.
 */
fun saveBitmap2Gallery(context: Context, bitmap: Bitmap?, onSaveSuccess: () -> Unit) {
    if (bitmap == null) return
    object : AsyncTask<Bitmap, Void, Unit>() {
        /**
         * The file name is the current epoch milliseconds, so saves made at different milliseconds
         * get different names.
         */
        override fun doInBackground(vararg bitmaps: Bitmap) {
            ImageUtil.saveBmp2Gallery(context, bitmaps[0], System.currentTimeMillis().toString())
        }

        /**
         * onPostExecute runs on the main thread after the background save, so onSaveSuccess may
         * update the UI.
         */
        override fun onPostExecute(result: Unit?) {
            onSaveSuccess()
        }
    }.execute(bitmap)
}
