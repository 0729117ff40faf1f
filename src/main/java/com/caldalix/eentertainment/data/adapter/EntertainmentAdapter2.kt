/*
 * Builds a mixed feed for a RecyclerView from a list of Entertainment entries, where each entry's
 * layoutId picks one of eight row layouts. getItemViewType passes that id to onCreateViewHolder,
 * which inflates the matching layout and wraps it in its holder. onBindViewHolder then fills the
 * holder according to its class and attaches click handlers. These handlers start detail or list
 * activities, or hand video rows to the onVideoClick callback. Image sizes are computed once from
 * bannerWidth using the fixed ratios in the companion object, and the Context taken from the first
 * parent in onCreateViewHolder is shared by all later binding and navigation.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.EAd
import com.caldalix.eentertainment.data.EBanner
import com.caldalix.eentertainment.data.Entertainment
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.ui.FashionListActivity
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.ui.NewActivityListActivity
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.ui.RecommendVideoListActivity
import com.caldalix.eentertainment.ui.StarRankingListActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.setIndentedText
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.view.ScrollTextView

/**
 * bannerWidth is the full row width in pixels. It is read only while the size fields below are
 * initialised, so a different width needs a new adapter instance.
 */
class EntertainmentAdapter2(val list: List<Entertainment>, bannerWidth: Int,
                            private val onVideoClick: (Entertainment) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the first onCreateViewHolder call. RecyclerView creates a holder before it binds
     * one, so binding code and click handlers run after this is set. The safe calls on it only
     * skip work while it is still null.
     */
    private var context: Context? = null

    /**
     * Example with bannerWidth 1080: 1080 / 1.9867374 is about 543.6, and toInt truncates it to a
     * 543 px banner height.
     */
    private val bannerHeight = (bannerWidth / ASPECT_RATIO_BANNER).toInt()
    /**
     * Example with bannerWidth 1080: 1080 × 0.5322862 is about 574.9, which gives 574 px.
     */
    private val mainAdWidth = (bannerWidth * MAIN_AD_WIDTH_TO_WHOLE_WIDTH).toInt()
    /**
     * Derived from the already truncated width, so 574 / 1.2398374 is about 462.96, which gives
     * 462 px.
     */
    private val mainAdHeight = (mainAdWidth / ASPECT_RATIO_MAIN_AD).toInt()
    /**
     * Example with bannerWidth 1080: 1080 / 3.0364373 is about 355.7, which gives 355 px.
     */
    private val singleImgHeight = (bannerWidth / ASPECT_RATIO_SINGLE_IMG).toInt()
    private val concertImgWidth = (bannerWidth * CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    /**
     * Example with bannerWidth 1080: the width is 312 px and 312 / 1.1527778 is about 270.6, which
     * gives 270 px.
     */
    private val concertImgHeight = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()
    /**
     * This is a height taken directly as a fraction of the width. With bannerWidth 1080 it is
     * about 536.4, which gives 536 px.
     */
    private val videoHeight = (bannerWidth * VIDEO_WIDTH_TO_WHOLE_WIDTH).toInt()

    /**
     * The entry's layoutId doubles as the view type, so only entries with the same id share
     * recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].layoutId
    }

    /**
     * Each view type from 1 to 8 is paired with exactly one layout and one holder class, and
     * onBindViewHolder relies on that pairing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) {
            context = parent.context
        }
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                //推荐明星
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_2, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                //轮播图
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_3, parent, false)
                ViewHolder3(view)
            }
            4 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_4, parent, false)
                ViewHolder4(view)
            }
            5 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_5, parent, false)
                ViewHolder5(view)
            }
            6 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_6, parent, false)
                ViewHolder6(view)
            }
            7 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_7, parent, false)
                ViewHolder7(view)
            }
            8 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_8, parent, false)
                ViewHolder8(view)
            }
            else -> {
                // An id outside 1 to 8 falls back to the header layout, so such an entry is bound
                // like ViewHolder1 and shows its title and subtitle.
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * Dispatches on the holder's class instead of the view type. Branches that attach click
     * listeners set them again on every bind, which replaces any listener left from the holder's
     * previous entry.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val bean = list[position]

        when {
            holder is ViewHolder1 -> {
                holder.txtTitle.text = bean.title
                holder.txtSubtitle.text = bean.subtitle
                holder.itemView.setOnClickListener {
                    // Only these three exact titles navigate. Any other title leaves the row
                    // clickable, but a tap does nothing.
                    when (bean.title) {
                        "明星TOP30" -> {
                            val intent = Intent(context, StarRankingListActivity::class.java)
                            context?.startActivity(intent)
                        }
                        "推荐视频" -> {
                            val intent = Intent(context, RecommendVideoListActivity::class.java)
                            context?.startActivity(intent)
                        }
                        "最新活动" -> {
                            val intent = Intent(context, NewActivityListActivity::class.java)
                            context?.startActivity(intent)
                        }
                    }
                }
            }
            holder is ViewHolder2 -> {
                // A new layout manager and a new StarAdapter are set on every bind, so a recycled
                // row never shows the previous entry's star list.
                holder.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.recyclerView.adapter = StarAdapter(bean.starList)
            }
            holder is ViewHolder3 -> {
                // Only the height is changed, and the width stays as item_e_3 defines it. The
                // banner is the row's root view, which is why its params are
                // RecyclerView.LayoutParams.
                val layoutParams = holder.banner?.layoutParams as RecyclerView.LayoutParams
                layoutParams.height = bannerHeight
                holder.banner?.layoutParams = layoutParams
                holder.banner?.let {
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                    // setPages returns the banner, which lets the click listener and indicator
                    // calls chain. The click position indexes back into the same bannerList that
                    // was passed in as pages.
                    it.setPages(CBViewHolderCreator { EBanner.Companion.BannerHolder() }, bean.bannerList)
                            .setOnItemClickListener { position -> goToBannerDetail(bean.bannerList[position]) }
                            .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
                }
            }
            holder is ViewHolder4 -> {
                // Only img1 receives the computed size, while img2 and img3 keep the size that
                // item_e_4 gives them.
                val layoutParams = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = mainAdWidth
                layoutParams.height = mainAdHeight
                holder.img1.layoutParams = layoutParams

                // Shared by all three slots, so a tap on any slot sends that slot's own ad id and
                // free flag to NewsDetailActivity.
                val goToNewsDetail = { ad: EAd ->
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("CONTENT_ID", ad.id)
                    intent.putExtra("IS_FREE", ad.isFree)
                    context?.startActivity(intent)
                }

                // Ads are matched to slots by position. Only the first three fill img1/img2/img3,
                // and any further entries are ignored. All slots are cleared first, so slots past
                // the list's size show no image, title or click target from an earlier binding.
                context?.let { c -> listOf(holder.img1, holder.img2, holder.img3).forEach { Glide.with(c).clear(it) } }
                listOf(holder.img1, holder.img2, holder.img3).forEach { it.setOnClickListener(null) }
                listOf(holder.txt1, holder.txt2, holder.txt3).forEach { it.text = null; it.visibility = View.INVISIBLE }
                // The counter advances after the when, so the nth ad in the list is matched with
                // the nth slot.
                var index = 0
                bean.ad1List.forEach { ad ->
                    when (index) {
                        0 -> {
                            context?.let {
                                Glide.with(it).load(ad.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img1)
                                holder.img1.setOnClickListener { goToNewsDetail(ad) }
                                holder.txt1.text = ad.title
                                holder.txt1.visibility = View.VISIBLE
                            }
                        }
                        1 -> {
                            context?.let {
                                Glide.with(it).load(ad.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img2)
                                holder.img2.setOnClickListener { goToNewsDetail(ad) }
                                holder.txt2.text = ad.title
                                holder.txt2.visibility = View.VISIBLE
                            }
                        }
                        2 -> {
                            context?.let {
                                Glide.with(it).load(ad.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img3)
                                holder.img3.setOnClickListener { goToNewsDetail(ad) }
                                holder.txt3.text = ad.title
                                holder.txt3.visibility = View.VISIBLE
                            }
                        }
                    }
                    index++
                }
            }
            holder is ViewHolder5 -> {
                // The root of item_e_5 is the ImageView itself, so the height is set on its
                // RecyclerView.LayoutParams and the width keeps its layout value.
                val layoutParams = holder.img.layoutParams as RecyclerView.LayoutParams
                layoutParams.height = singleImgHeight
                holder.img.layoutParams = layoutParams
                context?.let {
                    Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img)
                }
                // The click does not depend on the entry, so every row of this type opens the same
                // FashionListActivity with no extras.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, FashionListActivity::class.java)
                    context?.startActivity(intent)
                }
            }
            holder is ViewHolder6 -> {
                // Both dimensions are set here. With bannerWidth 1080 the image is 312 by 270 px.
                val layoutParams = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = concertImgWidth
                layoutParams.height = concertImgHeight
                holder.img1.layoutParams = layoutParams

                // Unlike the other rows, this image is loaded with GLIDE_OPTIONS and not
                // GLIDE_OPTIONS_BANNER.
                context?.let { Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1) }

                holder.txtTitle.text = bean.title
                holder.txtSummary.setIndentedText(bean.summary)
                holder.txtTime.text = bean.time.toTime()
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    // Sends the same two extras as the ad slots and as ViewHolder8, taken here
                    // from the entry itself.
                    intent.putExtra("CONTENT_ID", bean.id)
                    intent.putExtra("IS_FREE", bean.isFree)
                    context?.startActivity(intent)
                }
            }
            holder is ViewHolder7 -> {
                // Only the height is set, so the thumbnail width follows item_e_7.
                val layoutParams = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = videoHeight
                holder.img1.layoutParams = layoutParams
                context?.let { Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img1) }

                holder.txtDuration.text = bean.duration
                holder.txtTitle.text = bean.title
                // The formatted time and the author are joined into one line by a bar with two
                // spaces on each side.
                holder.txtTime.text = bean.time.toTime() + "  |  " + bean.author
                // The play count goes through toCount, while likeCount is shown as its plain
                // integer.
                holder.txtPlay.text = bean.play.toCount()
                holder.txtLike.text = bean.likeCount.toString()
                // The corner label is shown only for entries that are not free. GONE, and not
                // INVISIBLE, means the label takes no space when it is hidden.
                holder.cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE
                holder.itemView.setOnClickListener {
                    // The adapter does not handle video playback. The whole entry is passed to the
                    // callback supplied to the constructor.
                    onVideoClick(bean)
                }
            }
            holder is ViewHolder8 -> {
                holder.scrollTextView.text = bean.title
                // A tap opens NewsDetailActivity with the entry's id and free flag, the same way
                // as the ViewHolder6 rows.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("CONTENT_ID", bean.id)
                    intent.putExtra("IS_FREE", bean.isFree)
                    context?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Picks a destination from the banner's adType and, for products, from its adProductType.
     * Values that are not listed in either when start nothing. Articles always send IS_FREE as
     * true, while list rows pass the entry's own flag.
     */
    private fun goToBannerDetail(ad: EBanner) {
        when (ad.adType) {
            LaunchAdBanner.Companion.AdType.ARTICLE -> {
                val intent = Intent(context, NewsDetailActivity::class.java)
                intent.putExtra("CONTENT_ID", ad.contentId)
                intent.putExtra("IS_FREE", true)
                context?.startActivity(intent)
            }
            LaunchAdBanner.Companion.AdType.PRODUCT -> {
                when (ad.adProductType) {
                    LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT -> {
                        // All product branches send the banner's contentId as PRODUCT_ID along
                        // with its productVersion.
                        val intent = Intent(context, NearbyProductDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        context?.startActivity(intent)
                    }
                    LaunchAdBanner.Companion.AdProductType.CONCERT -> {
                        val intent = Intent(context, ConcertDetailActivity::class.java)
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
                    LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING -> {
                        // Differs from the CONCERT branch only by the extra ORDER_TYPE value of 4.
                        val intent = Intent(context, ConcertDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        intent.putExtra("ORDER_TYPE", 4)
                        context?.startActivity(intent)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "EAdapter2"

        /**
         * ASPECT_RATIO values are width divided by height, and the TO_WHOLE_WIDTH values are
         * fractions of bannerWidth. Every size computed from them is truncated by toInt.
         */
        private const val ASPECT_RATIO_BANNER = 1.9867374f
        private const val MAIN_AD_WIDTH_TO_WHOLE_WIDTH = 0.5322862f
        private const val ASPECT_RATIO_MAIN_AD = 1.2398374f
        private const val ASPECT_RATIO_SINGLE_IMG = 3.0364373f
        private const val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2897033f
        private const val ASPECT_RATIO_CONCERT_IMG = 1.1527778f
        private const val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f

        /**
         * These holders are declared inside the companion object, so they are nested classes with
         * no reference to an adapter instance. Each holder looks up its child views once, when it
         * is created.
         */
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtSubtitle = itemView.findViewById<TextView>(R.id.txtSubTitle)
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The root view of item_e_2 must be a RecyclerView, because this hard cast throws
             * ClassCastException for any other root.
             */
            val recyclerView = itemView as RecyclerView
        }

        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The safe cast leaves banner null when the root view is not a ConvenientBanner.
             */
            val banner = itemView as? ConvenientBanner<EBanner>
        }

        /**
         * The three image and text pairs are the fixed slots that the ad list fills by index.
         */
        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<RoundedImageView>(R.id.img1)
            val txt1 = itemView.findViewById<TextView>(R.id.txt1)
            val img2 = itemView.findViewById<RoundedImageView>(R.id.img2)
            val txt2 = itemView.findViewById<TextView>(R.id.txt2)
            val img3 = itemView.findViewById<RoundedImageView>(R.id.img3)
            val txt3 = itemView.findViewById<TextView>(R.id.txt3)
        }

        class ViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The root view of item_e_5 must be an ImageView, because the hard cast fails at
             * holder creation otherwise.
             */
            val img = itemView as ImageView
        }

        class ViewHolder6(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<ImageView>(R.id.img1)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtSummary = itemView.findViewById<TextView>(R.id.txtSummary)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
        }

        /**
         * The views are looked up by id, so item_e_7 must contain all seven of them for binding to
         * work.
         */
        class ViewHolder7(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<ImageView>(R.id.img1)
            val txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val txtPlay = itemView.findViewById<TextView>(R.id.txtPlay)
            val txtLike = itemView.findViewById<TextView>(R.id.txtLike)
            val cornerLabelView = itemView.findViewById<CornerLabelView>(R.id.cornerLabelView)
        }

        class ViewHolder8(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val scrollTextView = itemView.findViewById<ScrollTextView>(R.id.scrollTextView)
        }
    }
}
