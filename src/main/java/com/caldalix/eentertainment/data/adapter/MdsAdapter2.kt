/*
 * Drives a RecyclerView whose rows come from a flat list of Mds records. Each record's layoutId
 * picks one of ten row layouts and the matching holder. Image sizes are computed once at
 * construction from bannerWidth and written into layout params during binding, so rows scale with
 * that width. onCreateViewHolder captures the parent's Context on its first call, and
 * onBindViewHolder then uses it for Glide loads and for starting activities. Clicks either start
 * an activity with ids taken from the bound record, or pass the record to the constructor
 * callbacks so the host decides what a join, video or review tap does.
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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.makeramen.roundedimageview.RoundedImageView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MBanner
import com.caldalix.eentertainment.data.Mds
import com.caldalix.eentertainment.data.MdsWonderfulReview
import com.caldalix.eentertainment.ui.AboutMdsActivity
import com.caldalix.eentertainment.ui.AreaDetailActivity
import com.caldalix.eentertainment.ui.ContactActivity
import com.caldalix.eentertainment.ui.MdsWonderfulReview2ListActivity
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.ui.TraineeNewsListActivity
import com.caldalix.eentertainment.ui.TraineeRankingListActivity
import com.caldalix.eentertainment.ui.TraineeVideoListActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.setIndentedText
import com.caldalix.ui.showToast

/**
 * bannerWidth is only read to derive the pixel sizes below and is not stored. The list is read by
 * position and never changed here, so when the owner changes what it holds, RecyclerView must be
 * told through a notify call.
 */
class MdsAdapter2(val list: List<Mds>, bannerWidth: Int,
                  private val onJoinClick: () -> Unit,
                  private val onVideoClick: (Mds) -> Unit,
                  private val onReviewClick: (MdsWonderfulReview) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "MdsAdapter2"


        //注意：Kotlin的除法，当除数和被除数都为Int的时候，不能自动转换为Float或Double，永远得到的是Int
        //比 例：图片宽高比
        private const val ASPECT_RATIO_BANNER = 1.9867374f
        /**
         * Dividing the width by these ratios gives a height. With bannerWidth 1080, the banner is
         * 543 px tall and the single image is 217 px tall.
         */
        private const val ASPECT_RATIO_SINGLE_IMG = 4.97351f
        private const val ASPECT_RATIO_NEWS_IMG = 1.1421052f

        //比 例：图片宽度占全屏宽度之比
        private const val AREA_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.29826897f
        /**
         * These ratios multiply the full width instead. A width of 1080 gives an area image height
         * of 322, a news image width of 311 and a video height of 536.
         */
        private const val NEWS_IMG_WIDTH_TO_WHOLE_WIDTH = 0.28856382f
        private const val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f

        /**
         * banner uses a safe cast, so it is null when the root of item_m_1 is not a
         * ConvenientBanner. The fallback branch of onCreateViewHolder also builds this holder.
         */
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val banner = itemView as? ConvenientBanner<MBanner>
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtAboutMds = itemView.findViewById<TextView>(R.id.txtAboutMds)
            val txtContact = itemView.findViewById<TextView>(R.id.txtContact)
            val txtVideo = itemView.findViewById<TextView>(R.id.txtVideo)
            val txtJoin = itemView.findViewById<TextView>(R.id.txtJoin)
        }

        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtSubtitle = itemView.findViewById<TextView>(R.id.txtSubtitle)
        }

        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The unchecked cast requires the root view of item_m_4 to be a RecyclerView. Any
             * other root throws ClassCastException when the holder is created.
             */
            val recyclerView = itemView as RecyclerView
        }

        class ViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        }

        class ViewHolder6(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<RoundedImageView>(R.id.img1)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        }

        class ViewHolder7(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The root of item_m_7 must itself be an ImageView for this cast to succeed.
             */
            val img = itemView as ImageView
        }

        class ViewHolder8(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<ImageView>(R.id.img1)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtSummary = itemView.findViewById<TextView>(R.id.txtSummary)
            val txtRead = itemView.findViewById<TextView>(R.id.txtRead)
            val txtFavorite = itemView.findViewById<TextView>(R.id.txtFavorite)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
        }

        class ViewHolder9(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<ImageView>(R.id.img1)
            val txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val txtPlay = itemView.findViewById<TextView>(R.id.txtPlay)
            val txtLike = itemView.findViewById<TextView>(R.id.txtLike)
            /**
             * This label is shown only for videos whose record is not free; see the ViewHolder9
             * branch of the bind.
             */
            val cornerLabelView = itemView.findViewById<CornerLabelView>(R.id.cornerLabelView)
        }

        class ViewHolder10(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgBtn1 = itemView.findViewById<ImageButton>(R.id.imgBtn1)
            /**
             * This nested list shows the review items horizontally, and imgBtn1 opens the full
             * review list.
             */
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
        }
    }

    /**
     * Stays null until the first onCreateViewHolder. Binding only happens after a holder exists,
     * so the bind code normally sees it set. The ?. calls skip the work instead of failing if it
     * is not. The Context from the first parent is kept for the adapter's whole lifetime.
     */
    private var context: Context? = null

    /**
     * An Int divided by a Float gives a Float, and toInt then truncates it. For example, 1080 /
     * 1.9867374 = 543.6, which becomes 543.
     */
    private val bannerHeight = (bannerWidth / ASPECT_RATIO_BANNER).toInt()
    private val areaImgHeight = (bannerWidth * AREA_IMG_HEIGHT_TO_WHOLE_WIDTH).toInt()
    private val singleImgHeight = (bannerWidth / ASPECT_RATIO_SINGLE_IMG).toInt()
    private val newsImgWidth = (bannerWidth * NEWS_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    /**
     * Computed from the already truncated newsImgWidth, which keeps the news image's aspect ratio.
     * With width 1080 this is 311 / 1.1421052 = 272.3, which becomes 272.
     */
    private val newsImgHeight = (newsImgWidth / ASPECT_RATIO_NEWS_IMG).toInt()
    private val videoHeight = (bannerWidth * VIDEO_WIDTH_TO_WHOLE_WIDTH).toInt()

    /**
     * The record's layoutId is used directly as the view type and reaches onCreateViewHolder as
     * viewType. Only the values 1 to 10 get a layout of their own.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the first parent's Context is stored. Later parents never replace it.
        if (context == null) context = parent.context
        // Any other view type, for example 0 or 11, gets the item_m_1 layout and ViewHolder1.
        // Because binding dispatches on the holder class, that record is then bound as a banner
        // using its bannerList.
        return when (viewType) {
            1 -> ViewHolder1(
                    LayoutInflater.from(context).inflate(R.layout.item_m_1, parent, false))
            2 -> ViewHolder2(
                    LayoutInflater.from(context).inflate(R.layout.item_m_2, parent, false))
            3 -> ViewHolder3(
                    LayoutInflater.from(context).inflate(R.layout.item_m_3, parent, false))
            4 -> ViewHolder4(
                    LayoutInflater.from(context).inflate(R.layout.item_m_4, parent, false))
            5 -> ViewHolder5(
                    LayoutInflater.from(context).inflate(R.layout.item_m_5, parent, false))
            6 -> ViewHolder6(
                    LayoutInflater.from(context).inflate(R.layout.item_m_6, parent, false))
            7 -> ViewHolder7(
                    LayoutInflater.from(context).inflate(R.layout.item_m_7, parent, false))
            8 -> ViewHolder8(
                    LayoutInflater.from(context).inflate(R.layout.item_m_8, parent, false))
            9 -> ViewHolder9(
                    LayoutInflater.from(context).inflate(R.layout.item_m_9, parent, false))
            10 -> ViewHolder10(
                    LayoutInflater.from(context).inflate(R.layout.item_m_10, parent, false))
            else -> ViewHolder1(
                    LayoutInflater.from(context).inflate(R.layout.item_m_1, parent, false))
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listeners below capture bean. They are replaced on every bind, so a recycled holder
        // always acts on the record it currently shows.
        val bean = list[position]
        when (holder) {
            is ViewHolder1 -> {
                // The height is overwritten on each bind so the banner always matches
                // bannerHeight, whatever the XML says. Assigning layoutParams back makes the view
                // lay out again.
                val params = holder.banner?.layoutParams as RecyclerView.LayoutParams
                params.height = bannerHeight
                holder.banner?.layoutParams = params
                holder.banner?.apply {
                    // setPages, setOnItemClickListener and setPageIndicator return the banner, so
                    // they are chained. The pages come from bean.bannerList, and each page is
                    // drawn by a new BannerHolder.
                    setPages(
                            object : CBViewHolderCreator<MBanner.Companion.BannerHolder> {
                                override fun createHolder(): MBanner.Companion.BannerHolder {
                                    return MBanner.Companion.BannerHolder()
                                }
                            }, bean.bannerList)
                            .setOnItemClickListener(object : OnItemClickListener {
                                // This position is the banner page index, not the adapter position
                                // it shadows, and it indexes bean.bannerList. Only entries with a
                                // positive id open a news detail; taps on other entries do
                                // nothing.
                                override fun onItemClick(position: Int) {
                                    if (bean.bannerList[position].id > 0) {
                                        val intent = Intent(
                                                this@apply.context, NewsDetailActivity::class.java)
                                        intent.putExtra("CONTENT_ID", bean.bannerList[position].id)
                                        this@apply.context.startActivity(intent)
                                    }
                                }
                            })
                            .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
                }
            }
            is ViewHolder2 -> {
                // Three of the four shortcuts start fixed activities through the captured context.
                // Join is handed to the host's onJoinClick callback instead.
                holder.txtAboutMds.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(context, AboutMdsActivity::class.java)
                                context?.startActivity(intent)
                            }
                        }
                )
                holder.txtContact.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(context, ContactActivity::class.java)
                                context?.startActivity(intent)
                            }
                        }
                )
                holder.txtVideo.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(context, TraineeVideoListActivity::class.java)
                                context?.startActivity(intent)
                            }
                        }
                )
                holder.txtJoin.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                onJoinClick()
                            }
                        }
                )
            }
            is ViewHolder3 -> {
                holder.txtTitle.text = bean.title
                holder.txtSubtitle.text = bean.subtitle
                // Only the subtitle is clickable. The target activity is chosen by matching
                // bean.title exactly against three strings, and any other title makes the tap do
                // nothing.
                holder.txtSubtitle.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                when (bean.title) {
                                    "优秀练习生" -> {
                                        val intent = Intent(
                                                context, TraineeRankingListActivity::class.java)
                                        context?.startActivity(intent)
                                    }
                                    "练习生资讯" -> {
                                        val intent = Intent(
                                                context, TraineeNewsListActivity::class.java)
                                        context?.startActivity(intent)
                                    }
                                    "练习生视频" -> {
                                        // This title opens the same video list activity as the
                                        // txtVideo shortcut in ViewHolder2.
                                        val intent = Intent(
                                                context, TraineeVideoListActivity::class.java)
                                        context?.startActivity(intent)
                                    }
                                }
                            }
                        }
                )
            }
            is ViewHolder4 -> {
                // A new layout manager and a new TraineeAdapter replace the old ones on every
                // bind, built over this record's traineeList.
                holder.recyclerView.layoutManager = LinearLayoutManager(
                        context, LinearLayoutManager.HORIZONTAL, false)
                holder.recyclerView.adapter = TraineeAdapter(bean.traineeList)
            }
            is ViewHolder5 -> {
                holder.txtTitle.text = bean.title
            }
            is ViewHolder6 -> {
                // The cast requires img1's parent in item_m_6 to be a ConstraintLayout. Only the
                // height is forced, to areaImgHeight, which is 322 at width 1080.
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                params.height = areaImgHeight
                holder.img1.layoutParams = params
                // The image is loaded only once context is set; otherwise img1 keeps whatever it
                // showed before.
                context?.let { Glide.with(it).load(bean.img).apply(mGlideOption).into(holder.img1) }
                holder.txtTitle.text = bean.title
                holder.itemView.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Available areas open their detail screen with the record id as
                                // AREA_ID. Unavailable ones show a toast and start nothing.
                                if (bean.isAvailable) {
                                    val intent = Intent(
                                            context, AreaDetailActivity::class.java)
                                    intent.putExtra("AREA_ID", bean.id)
                                    context?.startActivity(intent)
                                } else {
                                    context?.let { showToast(it, "地区正在筹备中，敬请期待！") }
                                }
                            }
                        }
                )
            }
            is ViewHolder7 -> {
                // Here the image is the row root, so its params come from the RecyclerView and are
                // RecyclerView.LayoutParams rather than ConstraintLayout ones.
                val params = holder.img.layoutParams as RecyclerView.LayoutParams
                params.height = singleImgHeight
                holder.img.layoutParams = params
                context?.let {
                    Glide.with(it).load(bean.img).apply(mGlideOptionBanner).into(holder.img)
                }
                holder.itemView.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(context, NewsDetailActivity::class.java)
                                intent.putExtra("CONTENT_ID", bean.id)
                                // IS_FREE is always true for this row. The news row below passes
                                // the record's own isFree flag instead.
                                intent.putExtra("IS_FREE", true)
                                context?.startActivity(intent)
                            }
                        }
                )
            }
            is ViewHolder8 -> {
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                // Both dimensions are set: with width 1080 the image is 311 by 272, so the ratio
                // holds whatever the layout declares.
                params.width = newsImgWidth
                params.height = newsImgHeight
                holder.img1.layoutParams = params
                context?.let {
                    Glide.with(it).load(bean.img).apply(mGlideOption).into(holder.img1)
                }
                holder.txtTitle.text = bean.title
                // The summary goes through the setIndentedText helper rather than a plain text
                // assignment, unlike the other text fields.
                holder.txtSummary.setIndentedText(bean.summary)
                holder.txtRead.text = bean.read.toString()
                holder.txtFavorite.text = bean.favorite.toString()
                holder.txtTime.text = bean.time
                holder.itemView.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(context, NewsDetailActivity::class.java)
                                intent.putExtra("CONTENT_ID", bean.id)
                                intent.putExtra("IS_FREE", bean.isFree)
                                context?.startActivity(intent)
                            }
                        }
                )
            }
            is ViewHolder9 -> {
                val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
                // Only the height is fixed, at videoHeight, which is 536 when bannerWidth is 1080.
                params.height = videoHeight
                holder.img1.layoutParams = params
                context?.let {
                    Glide.with(it).load(bean.img).apply(mGlideOptionBanner).into(holder.img1)
                }
                holder.txtDuration.text = bean.duration
                holder.txtTitle.text = bean.title
                // Time and author share one TextView, separated by a bar with two spaces on each
                // side, e.g. "time  |  author".
                holder.txtTime.text = "${bean.time}  |  ${bean.author}"
                holder.txtPlay.text = bean.play.toString()
                // GONE rather than INVISIBLE, so free videos leave no empty space where the label
                // would be.
                holder.cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE
                holder.txtLike.text = bean.likeCount.toString()
                holder.itemView.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The whole record is passed on, so the host has every field it
                                // needs to play the video.
                                onVideoClick(bean)
                            }
                        }
                )
            }
            is ViewHolder10 -> {
                holder.recyclerView.layoutManager = LinearLayoutManager(
                        context, LinearLayoutManager.HORIZONTAL, false)

                // Taps in the nested adapter are forwarded to onReviewClick, so the host handles
                // review taps the same way as the top-level callbacks. A new adapter is built over
                // reviewList on every bind.
                holder.recyclerView.adapter = MdsWonderfulReviewAdapter(
                        bean.reviewList, onVideoClick = { e -> onReviewClick(e) })

                // This opens the full review list activity. It takes no extras, so nothing from
                // bean reaches it.
                holder.imgBtn1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, MdsWonderfulReview2ListActivity::class.java)
                        context?.startActivity(intent)
                    }
                })
            }
        }
    }

    /**
     * Property initializers run in declaration order during construction. These two are therefore
     * set before any bind, even though they appear after onBindViewHolder.
     */
    private val mGlideOption = GLIDE_OPTIONS
    private val mGlideOptionBanner = GLIDE_OPTIONS_BANNER

}
