/*
 * Feeds a RecyclerView with a mixed shop list in which each Shop item picks its own row layout
 * through layoutId, so one adapter renders a banner carousel, four category shortcuts, a
 * three-slot ad block, section headers, concert, product and fan-aid cards, and a nested
 * horizontal star list. onCreateViewHolder maps the view type to a layout and a holder class, and
 * onBindViewHolder then switches on the holder's class, not on the view type, to fill its views
 * from the Shop at that position. Image sizes are computed once from the constructor's
 * bannerWidth, so every row scales with that width. The Context is taken from the parent on the
 * first onCreateViewHolder call and is then reused by every image load and by every click that
 * starts an activity.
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
import android.widget.ProgressBar
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.data.Shop
import com.caldalix.eentertainment.data.ShopAd
import com.caldalix.eentertainment.data.ShopBanner
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.ui.ConcertListActivity
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.ui.FansAidListActivity
import com.caldalix.eentertainment.ui.MusicMeetingListActivity
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.ui.NearbyProductListActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.toTime2
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DecimalFormat
import kotlin.math.min

/**
 * bannerWidth is used only in the field initialisers below to derive pixel sizes, so a later
 * change of screen width needs a new adapter; list is read by position and never changed here.
 */
class ShopAdapter2(val list: List<Shop>, bannerWidth: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        private const val TAG = "ShopAdapter2"

        /**
         * The inflated item_shop_1 root is cast straight to ConvenientBanner, so that layout's
         * root view must be a ConvenientBanner or creating the holder throws ClassCastException.
         */
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val banner: ConvenientBanner<ShopBanner> = itemView as ConvenientBanner<ShopBanner>
        }

        /**
         * Holds the four category shortcuts; each one opens a list screen and reads nothing from
         * the bound Shop.
         */
        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtConcert: TextView = itemView.findViewById(R.id.txtConcert)
            val txtMusic: TextView = itemView.findViewById(R.id.txtMusic)
            val txtProduct: TextView = itemView.findViewById(R.id.txtProduct)
            val txtFans: TextView = itemView.findViewById(R.id.txtFans)
        }

        /**
         * img1 is the large ad slot, sized at bind time, while img2 and img3 keep their layout
         * sizes; txtN is the caption of imgN.
         */
        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1: RoundedImageView = itemView.findViewById(R.id.img1)
            val img2: RoundedImageView = itemView.findViewById(R.id.img2)
            val img3: RoundedImageView = itemView.findViewById(R.id.img3)
            val txt1: TextView = itemView.findViewById(R.id.txt1)
            val txt2: TextView = itemView.findViewById(R.id.txt2)
            val txt3: TextView = itemView.findViewById(R.id.txt3)
        }

        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtMore: TextView = itemView.findViewById(R.id.txtMore)
        }

        /**
         * Concert card: img1 is resized to concertImgWidth by concertImgHeight on every bind.
         */
        class ViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1: ImageView = itemView.findViewById(R.id.img1)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtPlace: TextView = itemView.findViewById(R.id.txtPlace)
            val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        }

        class ViewHolder6(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1: ImageView = itemView.findViewById(R.id.img1)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        }

        /**
         * Fan-aid card with three groups of views: image and corner label, funding progress, and
         * the organiser's avatar, name and crown.
         */
        class ViewHolder7(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1: ImageView = itemView.findViewById(R.id.img1)
            val cornerLabelView: CornerLabelView = itemView.findViewById(R.id.cornerLabelView)
            val txtDuration: TextView = itemView.findViewById(R.id.txtDuration)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
            val txtProgress: TextView = itemView.findViewById(R.id.txtProgress)

            val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
            val txtRaisedAmount: TextView = itemView.findViewById(R.id.txtRaisedAmount)
            val txtDeadline: TextView = itemView.findViewById(R.id.txtDeadline)
            val txtProgressState: TextView = itemView.findViewById(R.id.txtProgressState)

            val imgAvatar: CircleImageView = itemView.findViewById(R.id.imgAvatar)
            val txtName: TextView = itemView.findViewById(R.id.txtName)
            val imgCrown: ImageView = itemView.findViewById(R.id.imgCrown)
        }

        /**
         * Like ViewHolder1, the layout root itself is cast, so item_shop_8 must have a
         * RecyclerView as its root.
         */
        class ViewHolder8(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val recyclerView: RecyclerView = itemView as RecyclerView
        }

        private const val ASPECT_RATIO_BANNER = 1.9867374f
        private const val ASPECT_RATIO_MAIN_AD = 1.2398374f
        private const val MAIN_AD_WIDTH_TO_WHOLE_WIDTH = 0.5322862f

        private const val PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.389899f
        private const val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2547993f

        private const val ASPECT_RATIO_CONCERT_IMG = 0.7542373f
        private const val FANS_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.493007f

    }

    /**
     * Stays null until the first onCreateViewHolder; binding code reads it with ?. so image loads
     * and activity starts are skipped while it is null.
     */
    private var context: Context? = null
    /**
     * Every size below is fixed at construction from bannerWidth and truncated by toInt; for
     * bannerWidth 1080 this gives bannerHeight 1080 / 1.9867374 ≈ 543.6, stored as 543.
     */
    private val bannerHeight = (bannerWidth.toFloat() / ASPECT_RATIO_BANNER).toInt()

    /**
     * With bannerWidth 1080: mainAdWidth = 574.87 → 574, and mainAdHeight = 574 / 1.2398374 ≈
     * 462.97 → 462.
     */
    private val mainAdWidth = (bannerWidth.toFloat() * MAIN_AD_WIDTH_TO_WHOLE_WIDTH).toInt()
    private val mainAdHeight = (mainAdWidth / ASPECT_RATIO_MAIN_AD).toInt()

    /**
     * With bannerWidth 1080: concertImgWidth = 275.18 → 275, and concertImgHeight = 275 /
     * 0.7542373 ≈ 364.6 → 364.
     */
    private val concertImgWidth = (bannerWidth.toFloat() * CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    private val concertImgHeight = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()

    /**
     * These two set only a height; the width stays whatever the layout gives. With bannerWidth
     * 1080 they are 421 and 532.
     */
    private val productImgHeight = (bannerWidth.toFloat() * PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()
    private val fansImgHeight = (bannerWidth.toFloat() * FANS_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()

    /**
     * Shared formatter, used only for the fan-aid raised amount; the other prices build a new
     * DecimalFormat on every bind.
     */
    private val mPriceFormatter: DecimalFormat = DecimalFormat("0.00")

    /**
     * Resets one ad slot of a recycled ViewHolder3: cancels or clears the Glide image, drops the
     * click handler and hides the caption. Without it, a row bound with fewer than three ads would
     * still show the earlier row's image, title and link in the unused slots.
     */
    private fun clearAdSlot(img: ImageView, txt: TextView) {
        context?.let { Glide.with(it).clear(img) }
        img.setOnClickListener(null)
        txt.text = null
        txt.visibility = View.GONE
    }


    /**
     * The item's own layoutId is the view type; ids 1 to 8 get their matching holders, and
     * onCreateViewHolder treats any other value as the banner.
     */
    override fun getItemViewType(position: Int): Int = list[position].layoutId


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the first parent's context is kept, so every later row, including those in other
        // parents, reuses it.
        if (context == null) context = parent.context

        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_2, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_3, parent, false)
                ViewHolder3(view)
            }
            4 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_4, parent, false)
                ViewHolder4(view)
            }
            5 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_5, parent, false)
                ViewHolder5(view)
            }
            6 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_6, parent, false)
                ViewHolder6(view)
            }
            7 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_7, parent, false)
                ViewHolder7(view)
            }
            8 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_8, parent, false)
                ViewHolder8(view)
            }
            else -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_shop_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // One Shop type serves every row kind; each branch reads only the fields its layout needs.
        val bean = list[position]
        when (holder) {
            is ViewHolder1 -> {
                // Uses a safe cast so that a missing or different LayoutParams type skips the
                // resize instead of throwing.
                val layoutParams = holder.banner.layoutParams as? RecyclerView.LayoutParams
                if (layoutParams != null) {
                    layoutParams.height = bannerHeight
                    holder.banner.layoutParams = layoutParams
                }

                // Pages and the click listener are set again on every bind, so a recycled banner
                // shows the current item's imgList.
                holder.banner
                        .setPages(object : CBViewHolderCreator<Any> {
                            override fun createHolder(): ShopBanner.Companion.BannerHolder {
                                return ShopBanner.Companion.BannerHolder()
                            }
                        }, bean.imgList)
                        .setOnItemClickListener {
                            // it is the index of the clicked page in bean.imgList, and that entry
                            // must be a ShopBanner or the cast throws.
                            val banner = bean.imgList[it] as ShopBanner
                            // The when has no else branch, so any other adProductType ignores the
                            // click.
                            when (banner.adProductType) {
                                LaunchAdBanner.Companion.AdProductType.CONCERT -> {
                                    val intent = Intent(context, ConcertDetailActivity::class.java)
                                    intent.putExtra("PRODUCT_ID", banner.contentId)
                                    intent.putExtra("VERSION", banner.productVersion)
                                    context?.startActivity(intent)
                                }
                                LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT -> {
                                    val intent = Intent(context, NearbyProductDetailActivity::class.java)
                                    intent.putExtra("PRODUCT_ID", banner.contentId)
                                    intent.putExtra("VERSION", banner.productVersion)
                                    context?.startActivity(intent)
                                }
                                LaunchAdBanner.Companion.AdProductType.FANS_AID -> {
                                    val intent = Intent(context, FansAidDetailActivity::class.java)
                                    intent.putExtra("PRODUCT_ID", banner.contentId)
                                    intent.putExtra("VERSION", banner.productVersion)
                                    context?.startActivity(intent)
                                }
                                // Music meetings open the same detail screen as concerts and add
                                // ORDER_TYPE 4 as an extra.
                                LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING -> {
                                    val intent = Intent(context, ConcertDetailActivity::class.java)
                                    intent.putExtra("PRODUCT_ID", banner.contentId)
                                    intent.putExtra("VERSION", banner.productVersion)
                                    intent.putExtra("ORDER_TYPE", 4)
                                    context?.startActivity(intent)
                                }
                            }
                        }
                        .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal,
                                R.drawable.banner_dot_focus))

            }

            is ViewHolder2 -> {
                // Fixed shortcuts: they take nothing from bean, so each bind only replaces the
                // same four listeners.
                holder.txtConcert.setOnClickListener {
                    val intent = Intent(context, ConcertListActivity::class.java)
                    context?.startActivity(intent)
                }
                holder.txtMusic.setOnClickListener {
                    val intent = Intent(context, MusicMeetingListActivity::class.java)
                    context?.startActivity(intent)
                }
                holder.txtProduct.setOnClickListener {
                    val intent = Intent(context, NearbyProductListActivity::class.java)
                    context?.startActivity(intent)
                }
                holder.txtFans.setOnClickListener {
                    val intent = Intent(context, FansAidListActivity::class.java)
                    context?.startActivity(intent)
                }
            }

            is ViewHolder3 -> {

                // Casts to ConstraintLayout.LayoutParams, so img1 must sit directly inside a
                // ConstraintLayout in item_shop_3.
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.width = mainAdWidth
                params.height = mainAdHeight
                holder.img1.layoutParams = params


                // Every ad slot opens ConcertDetailActivity with ORDER_TYPE 4, the same screen and
                // extra as a MUSIC_MEETING banner.
                val goToMusicMeetingDetail = { ad: ShopAd ->
                    val intent = Intent(context, ConcertDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", ad.id)
                    intent.putExtra("VERSION", ad.version)
                    intent.putExtra("ORDER_TYPE", 4)
                    context?.startActivity(intent)
                }

                // All three slots are reset before any is filled, so only the slots that get an ad
                // below become visible again.
                clearAdSlot(holder.img1, holder.txt1)
                clearAdSlot(holder.img2, holder.txt2)
                clearAdSlot(holder.img3, holder.txt3)

                // Index 0 fills slot 1, 1 fills slot 2 and 2 fills slot 3; entries past the third
                // are ignored, and an empty adList leaves all three slots cleared.
                bean.adList.forEachIndexed { index, ad ->
                    when (index) {
                        0 -> {
                            // The whole slot is filled only when context is set; otherwise the
                            // slot stays cleared and hidden.
                            context?.let {
                                Glide.with(it).load(ad.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img1)
                                holder.img1.setOnClickListener {
                                    goToMusicMeetingDetail(ad)
                                }
                                holder.txt1.text = ad.title
                                holder.txt1.visibility = View.VISIBLE
                            }
                        }

                        1 -> {
                            context?.let {
                                Glide.with(it).load(ad.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img2)
                                holder.img2.setOnClickListener {
                                    goToMusicMeetingDetail(ad)
                                }
                                holder.txt2.text = ad.title
                                holder.txt2.visibility = View.VISIBLE
                            }
                        }
                        2 -> {
                            context?.let {
                                Glide.with(it).load(ad.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img3)
                                holder.img3.setOnClickListener {
                                    goToMusicMeetingDetail(ad)
                                }
                                holder.txt3.text = ad.title
                                holder.txt3.visibility = View.VISIBLE
                            }
                        }
                    }
                }

            }

            is ViewHolder4 -> {
                holder.txtTitle.text = bean.title
                // The screen opened by "more" is chosen by comparing bean.title with four fixed
                // strings; any other title opens ConcertListActivity.
                holder.txtMore.setOnClickListener {
                    val intent = Intent()
                    intent.setClass(context, when (bean.title) {
                        "演唱会" -> ConcertListActivity::class.java
                        "音乐会" -> MusicMeetingListActivity::class.java
                        "周边产品" -> NearbyProductListActivity::class.java
                        "粉丝应援" -> FansAidListActivity::class.java
                        else -> ConcertListActivity::class.java
                    })
                    context?.startActivity(intent)
                }
            }

            is ViewHolder5 -> {

                // Same ConstraintLayout cast as ViewHolder3; width and height are reapplied on
                // every bind.
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.width = concertImgWidth
                params.height = concertImgHeight
                holder.img1.layoutParams = params

                context?.let {
                    Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1)
                }
                holder.txtTitle.text = bean.title
                // The time is formatted with the "yyyy-MM-dd" pattern through toTime2.
                holder.txtTime.text = bean.time.toTime2("yyyy-MM-dd")
                holder.txtPlace.text = bean.place
                // The price goes into the text template unformatted, with a fixed currency prefix
                // and suffix.
                holder.txtPrice.text = "￥${bean.price}起"

                holder.itemView.setOnClickListener {
                    val intent = Intent(context, ConcertDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", bean.id)
                    intent.putExtra("VERSION", bean.version)
                    context?.startActivity(intent)
                }

            }

            is ViewHolder6 -> {

                // Only the height is fixed here; the image width stays as item_shop_6 defines it.
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.height = productImgHeight
                holder.img1.layoutParams = params

                context?.let {
                    Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1)
                }
                holder.txtTitle.text = bean.title
                // Always two decimals: a price of 12.5 shows as "¥ 12.50".
                holder.txtPrice.text = "¥ ${DecimalFormat("0.00").format(bean.price)}"

                holder.itemView.setOnClickListener {
                    val intent = Intent(context, NearbyProductDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", bean.id)
                    intent.putExtra("VERSION", bean.version)
                    context?.startActivity(intent)
                }
            }

            is ViewHolder7 -> {

                // UNSTARTED and IN_PROGRESS get their own labels; any other state gets the third
                // label, and the result feeds both the corner label and txtProgressState.
                val progressState = when (bean.state) {
                    FansAid.Companion.AidState.UNSTARTED -> "未开始"
                    FansAid.Companion.AidState.IN_PROGRESS -> "进行中"
                    else -> "已结束"
                }


                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.height = fansImgHeight
                holder.img1.layoutParams = params

                // The cover and the avatar load with different Glide options; both are skipped
                // while context is null.
                context?.let {
                    Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img1)
                    Glide.with(it).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(holder.imgAvatar)
                }
                holder.cornerLabelView.setText1("${bean.deadline}结束")
                holder.cornerLabelView.setText2(progressState)
                holder.txtDuration.text = bean.duration
                holder.txtTitle.text = bean.title
                holder.txtPrice.text = "￥${DecimalFormat("0.00").format(bean.price)}"


                // The text is capped at 100 and rounded by DecimalFormat, while the bar below gets
                // the uncapped value truncated: progress 45.9 shows "46%" with the bar at 45, and
                // 130.0 shows "100%" with the bar set to 130.
                holder.txtProgress.text = "${DecimalFormat("0").format(min(bean.progress, 100.0))}%"
                holder.progressBar.progress = bean.progress.toInt()
                holder.txtRaisedAmount.text = "￥${mPriceFormatter.format(bean.raisedAmount)}"
                holder.txtDeadline.text = "结束日期：${bean.deadline}"
                holder.txtProgressState.text = progressState

                holder.txtName.text = bean.name

                // INVISIBLE keeps the crown's space in the layout; for other organisers isVip
                // picks the coloured or grey crown.
                if (bean.isPlatform) holder.imgCrown.visibility = View.INVISIBLE
                else {
                    holder.imgCrown.visibility = View.VISIBLE
                    holder.imgCrown.setImageResource(if (bean.isVip) R.drawable.icon_crown_68
                    else R.drawable.icon_crown_grey_68)
                }

                holder.itemView.setOnClickListener {
                    val intent = Intent(context, FansAidDetailActivity::class.java)
                    intent.putExtra("PRODUCT_ID", bean.id)
                    intent.putExtra("VERSION", bean.version)
                    context?.startActivity(intent)
                }
            }

            is ViewHolder8 -> {

                // Each bind sets a new horizontal LinearLayoutManager and a new StarAdapter for
                // bean.starList, so a recycled row never keeps the previous item's stars.
                holder.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                val adapter = StarAdapter(bean.starList)
                holder.recyclerView.adapter = adapter

            }
        }
    }
}
