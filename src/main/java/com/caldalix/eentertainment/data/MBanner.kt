/*
 * Banner item made of an id and an image URL. Its holder builds a center-cropped ImageView and
 * loads the image into it through Glide with GLIDE_OPTIONS_BANNER.
 */
package com.caldalix.eentertainment.data

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER

class MBanner(
    val id: Int,
    val img: String
) {
    companion object {
        class BannerHolder: Holder<MBanner> {
            /**
             * This field is lateinit, so createView must be called before UpdateUI.
             */
            private lateinit var mImageView: ImageView

            override fun UpdateUI(context: Context?, position: Int, data: MBanner?) {
                // Loading is skipped when either the context or the data is null.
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

}
