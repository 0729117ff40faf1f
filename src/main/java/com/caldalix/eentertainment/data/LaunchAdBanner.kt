/*
 * Describes a launch ad by its image and the kind of content it points to. It also supplies a
 * banner holder that shows that image in a center-cropped view through Glide.
 */
package com.caldalix.eentertainment.data

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide

class LaunchAdBanner(
    val id: Int,
    val img: String,
    val adType: AdType,
    val adProductType: AdProductType,
    val contentId: Int,
    val productVersion: Int
) {
    companion object {
        enum class AdType {
            ARTICLE, PRODUCT
        }

        enum class AdProductType {
            NEARBY_PRODUCT, CONCERT, FANS_AID, MUSIC_MEETING
        }

        class BannerHolder: Holder<LaunchAdBanner> {
            /**
             * This field is set only by createView, so createView must run before UpdateUI, or
             * reading the field throws.
             */
            private lateinit var mImageView: ImageView

            override fun UpdateUI(context: Context?, position: Int, data: LaunchAdBanner?) {
                // Nothing loads when either context or data is null, so the view keeps whatever
                // image it had before.
                context?.let {
                    data?.let {
                        Glide.with(context).load(data.img).into(mImageView)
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
