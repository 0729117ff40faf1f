/*
 * Feeds a RecyclerView from a list of Media items, where each item picks one of five row layouts
 * through its layoutId: an image banner, a tab indicator strip, a news row, a video row and a
 * horizontal row of stars. All row sizes are computed once in the constructor from bannerWidth, so
 * that width must be known before the adapter is built. onCreateViewHolder inflates the layout for
 * the type and keeps the parent's Context. onBindViewHolder then uses that Context for image
 * loading, navigation and the indicator, so binding relies on a holder having been created first.
 * Binding chooses its branch by holder class rather than by view type, and it resets sizes and
 * listeners every time because holders are recycled.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Media
import com.caldalix.eentertainment.data.MediaBanner
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.util.setIndentedText

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * bannerWidth is not stored; it only feeds the derived sizes below. list is read by position on
 * every call.
 */
class MediaAdapter2(
    val list: List<Media>,
    bannerWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * The banner height is the width divided by this ratio. With bannerWidth 1080, that is
         * 1080 / 1.9867374 ≈ 543.6, which truncates to 543 px.
         */
        private const val ASPECT_RATIO_BANNER = 1.9867374f

        /**
         * The news image height is the news image width divided by this ratio. A 311 px wide image
         * gives 311 / 1.1421052 ≈ 272.3, which truncates to 272 px.
         */
        private const val ASPECT_RATIO_NEWS_IMG = 1.1421052f

        /**
         * This is the news image width as a fraction of bannerWidth: 1080 * 0.28856382 ≈ 311.6,
         * which truncates to 311 px.
         */
        private const val NEWS_IMG_WIDTH_TO_WHOLE_WIDTH = 0.28856382f

        /**
         * This fraction is multiplied, not divided, and yields the video image height: 1080 *
         * 0.49666223 ≈ 536.4, which truncates to 536 px.
         */
        private const val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f

        private const val TAG = "MediaAdapter2"

        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * This soft cast gives null when the inflated root is not a ConvenientBanner, and
             * every banner call in the bind code goes through ?.
             */
            val banner: ConvenientBanner<MediaBanner>? = itemView as? ConvenientBanner<MediaBanner>

        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * This is a hard cast, so the root of item_media_2 must be a MagicIndicator or holder
             * creation throws ClassCastException.
             */
            val indicator: MagicIndicator = itemView as MagicIndicator

        }

        /**
         * The child lookups run once per holder creation, not on each bind.
         */
        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val img1: ImageView = itemView.findViewById(R.id.img1) as ImageView

            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle) as TextView

            val txtSummary: TextView = itemView.findViewById(R.id.txtSummary) as TextView

            val txtRead: TextView = itemView.findViewById(R.id.txtRead) as TextView

            val txtFavorite: TextView = itemView.findViewById(R.id.txtFavorite) as TextView

            val txtTime: TextView = itemView.findViewById(R.id.txtTime) as TextView

        }

        /**
         * Unlike the news row, this row's image width comes from the layout; bind sets only its
         * height.
         */
        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val img1: ImageView = itemView.findViewById(R.id.img1) as ImageView

            val txtDuration: TextView = itemView.findViewById(R.id.txtDuration) as TextView

            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle) as TextView

            val txtTime: TextView = itemView.findViewById(R.id.txtTime) as TextView

            val txtPlay: TextView = itemView.findViewById(R.id.txtPlay) as TextView

        }

        class ViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The root of item_media_5 must itself be a RecyclerView, because it is cast directly.
             */
            val recyclerView: RecyclerView = itemView as RecyclerView

        }

    }

    /**
     * This is filled from the first parent seen in onCreateViewHolder and reused for every row
     * after that.
     */
    private var context: Context? = null

    private val bannerHeight = (bannerWidth / ASPECT_RATIO_BANNER).toInt()

    private val newsImgWidth = (bannerWidth * NEWS_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()

    private val newsImgHeight = (newsImgWidth / ASPECT_RATIO_NEWS_IMG).toInt()

    private val videoHeight = (bannerWidth * VIDEO_WIDTH_TO_WHOLE_WIDTH).toInt()

    /**
     * The item's layoutId doubles as the view type. Values 1 to 5 select the layouts below, and
     * any other value becomes a banner row.
     */
    override fun getItemViewType(position: Int): Int = list[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Only the first parent's context is kept; later parents are ignored.
        if (context == null)
            context = parent.context

        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_media_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_media_2, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_media_3, parent, false)
                ViewHolder3(view)
            }
            4 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_media_4, parent, false)
                ViewHolder4(view)
            }
            5 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_media_5, parent, false)
                ViewHolder5(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_media_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Because unknown types produce ViewHolder1, they are bound as banners from bean.bannerList.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val bean = list[position]

        when (holder) {
            is ViewHolder1 -> {
                // Rows are direct children of the RecyclerView, so their params are
                // RecyclerView.LayoutParams. Only the height is overwritten.
                val params = holder.banner?.layoutParams as RecyclerView.LayoutParams
                params.height = bannerHeight
                holder.banner?.layoutParams = params

                holder.banner?.run {
                    // The pages are rebuilt on every bind. The click listener is empty, so taps on
                    // a page do nothing. The indicator drawables are passed in normal-then-focused
                    // order.
                    setPages(CBViewHolderCreator { MediaBanner.Companion.BannerHolder() }, bean.bannerList)
                        .setOnItemClickListener { }
                        .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
                }
            }
            is ViewHolder2 -> {

                // The whole strip is left unconfigured while context is null.
                context?.let {
                    // A new helper and navigator are made on each bind. Title clicks go through
                    // this helper, which animates the indicator to the tapped index.
                    val helper = FragmentContainerHelper(holder.indicator)
                    helper.setInterpolator(OvershootInterpolator(2.0f)) //设置切换时的动画
                    helper.setDuration(300) //设置动画的时间

                    val commonNavigator = CommonNavigator(it)
                    commonNavigator.setAdjustMode(true)  //自适应模式
                    commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
                        // There is one tab per entry in indicatorList, and getTitleView reads the
                        // same list by index.
                        override fun getCount(): Int = bean.indicatorList.size

                        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                            val pagerTitleView = SimplePagerTitleView(context)
                            pagerTitleView.text = bean.indicatorList[index]
                            pagerTitleView.normalColor = Color.parseColor("#858585")
                            pagerTitleView.selectedColor = Color.parseColor("#070b34")
                            pagerTitleView.textSize = 12.0f
                            // A tap only tells the helper to select this index; nothing else in
                            // this adapter reacts to it.
                            pagerTitleView.setOnClickListener { helper.handlePageSelected(index) }
                            return pagerTitleView
                        }

                        override fun getIndicator(context: Context): IPagerIndicator {
                            val indicator = LinePagerIndicator(context)
                            // MODE_EXACTLY draws the line at lineWidth as given, here 63 dp long
                            // and 1.4 dp thick, after dip2px converts both to px.
                            indicator.mode = LinePagerIndicator.MODE_EXACTLY
                            indicator.lineHeight = UIUtil.dip2px(context, 1.4).toFloat()
                            indicator.lineWidth = UIUtil.dip2px(context, 63.0).toFloat()
                            indicator.setColors(Color.parseColor("#070b34"))

                            return indicator
                        }

                        // Equal weights in adjust mode split the width evenly, so four tabs each
                        // get a quarter.
                        override fun getTitleWeight(context: Context?, index: Int): Float = 1.0f
                    })
                    holder.indicator.navigator = commonNavigator
                }
            }
            is ViewHolder3 -> {
                // img1 sits in a ConstraintLayout, hence the cast. Both dimensions are fixed, for
                // example 311 by 272 px at a banner width of 1080.
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.width = newsImgWidth
                params.height = newsImgHeight
                holder.img1.layoutParams = params

                context?.let { Glide.with(it).load(bean.img).into(holder.img1) }
                holder.txtTitle.text = bean.title
                holder.txtSummary.setIndentedText(bean.summary)
                // The counts are shown as plain numbers without formatting.
                holder.txtRead.text = bean.read.toString()
                holder.txtFavorite.text = bean.favorite.toString()
                holder.txtTime.text = bean.time

                // The Intent carries no extras; it names only the activity class.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    context?.startActivity(intent)
                }
            }
            is ViewHolder4 -> {
                // Only the height is set, for example 536 px at a banner width of 1080; the width
                // stays as the layout defines it.
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.height = videoHeight
                holder.img1.layoutParams = params

                context?.let { Glide.with(it).load(bean.img).into(holder.img1) }
                holder.txtDuration.text = bean.duration
                holder.txtTitle.text = bean.title
                // A time T and an author A display as "T  |  A", with two spaces on each side of
                // the bar.
                holder.txtTime.text = bean.time + "  |  " + bean.author
                holder.txtPlay.text = bean.play.toString()
            }
            is ViewHolder5 -> {
                // Each bind installs a new horizontal LayoutManager and a new StarAdapter,
                // replacing whatever the recycled holder had before.
                holder.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.recyclerView.adapter = StarAdapter(bean.starList)
            }
        }

    }

}
