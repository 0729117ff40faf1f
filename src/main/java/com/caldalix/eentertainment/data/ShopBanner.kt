/*
 * Banner slide data plus the ConvenientBanner holder that draws it; createView must run before
 * UpdateUI, because it creates the ImageView that UpdateUI loads the image into.
 */
package com.caldalix.eentertainment.data

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER

class ShopBanner(val id: Int,

                 val img: String,
                 // 商品类型
                 val adProductType: LaunchAdBanner.Companion.AdProductType,
                 val contentId: Int,
                 val productVersion:Int
                 ){

    companion object{
        class BannerHolder : Holder<ShopBanner> {

            /**
             * Being lateinit, this throws UninitializedPropertyAccessException if it is read
             * before createView assigns it.
             */
            private lateinit var mImageView: ImageView

            override fun UpdateUI(context: Context?, position: Int, data: ShopBanner?) {
                // A null context or item skips loading and leaves the view with whatever image it
                // already had.
                if (context != null && data != null) {
                    Glide.with(context)
                            .load(data.img)
                            .apply(GLIDE_OPTIONS_BANNER)
                            .into(mImageView)
                }
            }

            override fun createView(context: Context?): View {
                mImageView = ImageView(context)
                // Center crop fills the slide and trims the overflow instead of letterboxing.
                mImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                return mImageView
            }
        }

    }
}
