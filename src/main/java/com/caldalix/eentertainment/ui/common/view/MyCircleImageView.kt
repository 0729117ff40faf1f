package com.caldalix.eentertainment.ui.common.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A round image inside an optional ring: setmAvatarCircle puts the ring drawable behind the image,
 * which then shrinks by RING_RATIO of the width on each side so the ring shows around it.
 */
class MyCircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CircleImageView(context, attrs, defStyleAttr) {

    @DrawableRes
    private var mAvatarCircle = 0

    /** 0 removes the ring. */
    fun setmAvatarCircle(@DrawableRes resId: Int) {
        mAvatarCircle = resId
        setBackgroundResource(resId)
        updateRingPadding(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateRingPadding(w)
        super.onSizeChanged(w, h, oldw, oldh)
    }

    private fun updateRingPadding(width: Int) {
        val inset = if (mAvatarCircle == 0) 0 else (width * RING_RATIO).toInt()
        if (paddingLeft != inset) setPadding(inset, inset, inset, inset)
    }

    companion object {
        private const val RING_RATIO = 0.06f
    }
}
