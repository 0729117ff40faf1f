/*
 * Banner entry plus the ConvenientBanner holder that shows it: createView builds a center-cropped
 * ImageView, then UpdateUI loads the entry's img into that same view with Glide and
 * GLIDE_OPTIONS_BANNER.
 */
package com.caldalix.eentertainment.data

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER

class MediaBanner(
        val id: Int,
        val img: String
) {
    companion object {

        class BannerHolder : Holder<MediaBanner> {

            /**
             * Only createView sets this field, so calling UpdateUI before createView throws
             * because the lateinit field is still unset.
             */
            private lateinit var mImageView: ImageView

            override fun UpdateUI(context: Context?, position: Int, data: MediaBanner?) {
                // A null context or null data skips the load and leaves the view showing its
                // previous image.
                if (context != null && data != null) {
                    //这里使用的是Glide加载图片
                    Glide.with(context)
                            .load(data.img)
                            .apply(GLIDE_OPTIONS_BANNER)
                            .into(mImageView)
                }
            }

            override fun createView(context: Context?): View {
                //这里返回的是imageView，你也可以自定义更复杂的View
                mImageView = ImageView(context)
                mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                return mImageView
            }
        }
    }
}
