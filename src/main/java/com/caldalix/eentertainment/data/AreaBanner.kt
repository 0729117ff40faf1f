/*
 * Holds one banner picture URL, plus the holder the banner widget uses to show it: createView
 * makes a center-cropped ImageView and UpdateUI loads each item's picture into it with Glide.
 */
package com.caldalix.eentertainment.data

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER

/**
 * One picture of an area's banner.
 */
class AreaBanner(
    val img: String
) {
    /**
     * Nested directly in AreaBanner, so it is referenced as AreaBanner.BannerHolder.
     */
    class BannerHolder : Holder<AreaBanner> {
        private lateinit var mImageView: ImageView

        /**
         * A null context or null data leaves the view as it was. mImageView is only set in
         * createView, so calling this first fails on the lateinit read.
         */
        override fun UpdateUI(context: Context?, position: Int, data: AreaBanner?) {
            context?.let {
                data?.let {
                    Glide.with(context).load(data.img).apply(GLIDE_OPTIONS_BANNER).into(mImageView)
                }
            }
        }

        override fun createView(context: Context?): View {
            mImageView = ImageView(context)
            mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            return mImageView
        }
    }
}
