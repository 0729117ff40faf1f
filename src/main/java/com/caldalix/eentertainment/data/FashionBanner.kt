/*
 * Describes one fashion-page banner entry and renders it in a ConvenientBanner carousel. Its
 * holder creates a center-cropped ImageView, then loads each entry's img into it with Glide and
 * the shared banner options.
 */
package com.caldalix.eentertainment.data

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER

class FashionBanner(
    val id: Int, // 主键ID
    val img: String, // 图片地址
    val adType: LaunchAdBanner.Companion.AdType, // 广告类型 1=打开app页面 2=关注 3=打开外部链接
    val adProductType: LaunchAdBanner.Companion.AdProductType, // 内容类型  明星:1新闻,2个人动态,3官方动态,4粉丝专辑,5粉丝影集,6个人影集  电影:7电影,8有声书 综艺:9专辑,10单集 3=无
    val contentId: Int, // 内容id 广告类型为1 内容id填首页页面id 2 内容id填明星id 3 内容id填无  电影ID 或者 有声书id 或者 专辑id
    val productVersion: Int // Int 产品的版本id
) {
    /**
     * Unlike EBanner's holder, this one is a plain nested class, so it is referenced as
     * FashionBanner.BannerHolder.
     */
    class BannerHolder : Holder<FashionBanner> {

        private lateinit var mImageView: ImageView

        /**
         * Skips loading when context or data is null; createView must already have set mImageView.
         */
        override fun UpdateUI(context: Context?, position: Int, data: FashionBanner?) {
            context?.let {
                data?.let {
                    Glide.with(context)
                        .load(it.img)
                        .apply(GLIDE_OPTIONS_BANNER)
                        .into(mImageView)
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
