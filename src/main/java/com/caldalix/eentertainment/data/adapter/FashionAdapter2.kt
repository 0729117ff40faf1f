/*
 * Lays out a mixed feed of Fashion items, where each item's layoutId is the view type and picks a
 * paging banner, a single image, an empty row or a horizontal topic list. onCreateViewHolder
 * inflates the layout and wraps its root in a matching holder, and onBindViewHolder dispatches on
 * the holder class. Row heights come from the constructor's width and two fixed ratios. The
 * Context taken from the first parent is reused for Glide and for launching detail screens.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fashion
import com.caldalix.eentertainment.data.FashionBanner
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS

class FashionAdapter2(
    val list: List<Fashion>,
    bannerWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is null until the first onCreateViewHolder call stores the parent's context;
     * RecyclerView binds only holders it has already created, so the later uses find it set.
     */
    private var context: Context? = null
    /**
     * Heights are the width divided by the aspect ratio, then truncated. A width of 1080 gives
     * 1080 / 1.9867374 ≈ 543.6, so 543 for the banner, and 1080 / 1.7473685 ≈ 618.07, so 618 for
     * the image.
     */
    private val bannerHeight: Int = (bannerWidth.toFloat() / ASPECT_RATIO_BANNER).toInt()
    private val imageHeight: Int = (bannerWidth.toFloat() / ASPECT_RATIO_IMAGE).toInt()
    private val mGlideOptions: RequestOptions = GLIDE_OPTIONS

    override fun getItemViewType(position: Int): Int {
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) {
            context = parent.context
        }
        // Any view type outside 1 to 4 inflates the banner layout as ViewHolder1, so
        // onBindViewHolder then treats that item as a banner and reads its bannerList.
        return when (viewType) {
            1 -> ViewHolder1(LayoutInflater.from(context!!).inflate(R.layout.item_fashion_1, parent, false))
            2 -> ViewHolder2(LayoutInflater.from(context!!).inflate(R.layout.item_fashion_2, parent, false))
            3 -> ViewHolder3(LayoutInflater.from(context!!).inflate(R.layout.item_fashion_3, parent, false))
            4 -> ViewHolder4(LayoutInflater.from(context!!).inflate(R.layout.item_fashion_4, parent, false))
            else -> ViewHolder1(LayoutInflater.from(context!!).inflate(R.layout.item_fashion_1, parent, false))
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        when (holder) {
            is ViewHolder1 -> {
                // The banner is the row's root view, so its params are RecyclerView.LayoutParams;
                // the height is reassigned on each bind so the banner keeps the computed ratio.
                val params = holder.banner.layoutParams as RecyclerView.LayoutParams
                params.height = bannerHeight
                holder.banner.layoutParams = params
                holder.banner.run {
                    isFocusableInTouchMode = true
                    requestFocus()
                    // Pages are rebuilt from bannerList on every bind; the click callback's index
                    // picks the tapped entry from that same list, and the two drawables are the
                    // normal and focused indicator dots.
                    setPages({ FashionBanner.BannerHolder() }, bean.bannerList)
                        .setOnItemClickListener {
                            goToBannerDetail(bean.bannerList[it])
                        }
                        .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
                }
            }
            is ViewHolder2 -> {
                // The image is the row's root view; its height is set from the width-based
                // imageHeight before Glide loads into it.
                holder.img.layoutParams.height = imageHeight
                context?.let {
                    Glide.with(it).load(bean.img).apply(mGlideOptions).into(holder.img)
                }
                // These are the same extras an ARTICLE banner sends: the item's id as CONTENT_ID
                // and IS_FREE set to true.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("CONTENT_ID", bean.id)
                    intent.putExtra("IS_FREE", true)
                    context?.startActivity(intent)
                }
            }
            is ViewHolder3 -> {
            }
            is ViewHolder4 -> {
                // A new horizontal layout manager and FashionSpecialTopicAdapter are attached on
                // every bind, so a recycled row shows this item's specialTopicList.
                holder.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.recyclerView.adapter = FashionSpecialTopicAdapter(bean.specialTopicList)
            }
        }
    }

    /**
     * Each holder casts the inflated root itself, so the type 1, 2 and 4 layouts must have a
     * ConvenientBanner, an ImageView and a RecyclerView as root; otherwise creation throws
     * ClassCastException.
     */
    class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: ConvenientBanner<FashionBanner> = itemView as ConvenientBanner<FashionBanner>
    }

    class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView as ImageView
    }

    class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView as RecyclerView
    }

    /**
     * Articles open NewsDetailActivity, and products open a screen chosen by product type, passing
     * PRODUCT_ID and VERSION. Other ad or product types start nothing, and nothing starts while
     * context is null.
     */
    private fun goToBannerDetail(ad: FashionBanner) {
        when (ad.adType) {
            LaunchAdBanner.Companion.AdType.ARTICLE -> {
                val intent = Intent(context, NewsDetailActivity::class.java)
                intent.putExtra("CONTENT_ID", ad.contentId)
                intent.putExtra("IS_FREE", true)
                context?.startActivity(intent)
            }
            LaunchAdBanner.Companion.AdType.PRODUCT -> {
                when (ad.adProductType) {
                    LaunchAdBanner.Companion.AdProductType.CONCERT -> {
                        val intent = Intent(context, ConcertDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        context?.startActivity(intent)
                    }
                    // This also uses the concert screen, but adds ORDER_TYPE 4, which the concert
                    // case does not pass.
                    LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING -> {
                        val intent = Intent(context, ConcertDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        intent.putExtra("ORDER_TYPE", 4)
                        context?.startActivity(intent)
                    }
                    LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT -> {
                        val intent = Intent(context, NearbyProductDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        context?.startActivity(intent)
                    }
                    LaunchAdBanner.Companion.AdProductType.FANS_AID -> {
                        val intent = Intent(context, FansAidDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        context?.startActivity(intent)
                    }
                }
            }
        }
    }

    companion object {
        private const val ASPECT_RATIO_BANNER = 1.9867374F
        private const val ASPECT_RATIO_IMAGE = 1.7473685F
    }
}
