/*
 * Renders a mixed list of search results in a RecyclerView, choosing one of seven row layouts from
 * each item's layoutId. getItemViewType hands that id to onCreateViewHolder, which inflates the
 * matching layout and wraps it in a holder class; onBindViewHolder then fills the holder according
 * to its class. Image sizes are computed once, when the adapter is built, from bannerWidth. The
 * Context cached when the first view is created serves both Glide loading and the click handlers
 * that open detail screens, while video rows hand the item to the onVideoClick callback instead.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.SearchResult
import com.caldalix.eentertainment.ui.ConcertDetailActivity
import com.caldalix.eentertainment.ui.FansAidDetailActivity
import com.caldalix.eentertainment.ui.NearbyProductDetailActivity
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.ui.StarDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.setIndentedText
import com.caldalix.eentertainment.util.toTime2

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

/**
 * list is read by index for every type lookup, bind and count, so positions always refer to the
 * list passed in here; bannerWidth is used only to derive the pixel sizes below.
 */
class SearchResultAdapter2(val list: List<SearchResult>, bannerWidth: Int,
                           private val onVideoClick: (SearchResult) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Taken from the parent of the first holder created and reused for every later row; it stays
     * null until onCreateViewHolder runs, and the ?.let guards in binding skip image loads and
     * activity starts while it is null.
     */
    private var context: Context? = null
    // 资讯图片宽度
    private val newsImgWidth = (NEWS_IMG_WIDTH_TO_WHOLE_WIDTH * bannerWidth).toInt()
    // 资讯图片高度
    private val newsImgHeight = (newsImgWidth / ASPECT_RATIO_NEWS_IMG).toInt()
    // 视频高度
    private val videoHeight = (VIDEO_WIDTH_TO_WHOLE_WIDTH * bannerWidth).toInt()
    // 演唱会图片宽度
    private val concertImgWidth = (CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH * bannerWidth).toInt()
    // 演唱会图片高度
    private val concertImgHeight = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()
    // 商品图片高度
    private val productImgHeight = (PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH * bannerWidth).toInt()
    // 应援图片高度
    private val fansImgHeight = (FANS_IMG_HEIGHT_TO_WHOLE_WIDTH * bannerWidth).toInt()
    /**
     * Two fixed decimals, so 1234.5 formats as "1234.50"; it is used for the raised amount of type
     * 7 rows.
     */
    private val mPriceFormatter = DecimalFormat("0.00")

    /**
     * All ratios are relative to bannerWidth, so changing one rescales every row of that kind; the
     * derived sizes are fixed once the adapter exists.
     */
    companion object {
        // 资讯图片宽度占整体宽度的比例
        private const val NEWS_IMG_WIDTH_TO_WHOLE_WIDTH = 0.28856382f
        // 资讯图片宽高比
        private const val ASPECT_RATIO_NEWS_IMG = 1.1421052f
        // 视频的高度占整体宽度的比例
        private const val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f
        // 演唱会图片宽度占整体宽度的比例
        private const val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2547993f
        // 演唱会图片宽高比
        private const val ASPECT_RATIO_CONCERT_IMG = 0.7542373f
        // 商品图片高度占整体宽度的比例
        private const val PRODUCT_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.389899f
        // 应援图片高度占整体宽度的比例
        private const val FANS_IMG_HEIGHT_TO_WHOLE_WIDTH = 0.493007f

        // Header row holder, also used as the fallback for any unknown layoutId. Like every holder
        // here, it looks its views up once at construction, and because the fields are non-null, a
        // missing id in the inflated layout throws when the holder is created.
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtMore: TextView = itemView.findViewById(R.id.txtMore)
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgAvatar: CircleImageView = itemView.findViewById(R.id.imgAvatar)
            val txtName: TextView = itemView.findViewById(R.id.txtName)
            val txtFollow: TextView = itemView.findViewById(R.id.txtFollow)
            val txtSummary: TextView = itemView.findViewById(R.id.txtSummary)
        }

        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1: ImageView = itemView.findViewById(R.id.img1)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtSummary: TextView = itemView.findViewById(R.id.txtSummary)
            val txtRead: TextView = itemView.findViewById(R.id.txtRead)
            val txtFavorite: TextView = itemView.findViewById(R.id.txtFavorite)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
        }

        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1: ImageView = itemView.findViewById(R.id.img1)
            val txtDuration: TextView = itemView.findViewById(R.id.txtDuration)
            val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtPlay: TextView = itemView.findViewById(R.id.txtPlay)
            val cornerLabelView: CornerLabelView = itemView.findViewById(R.id.cornerLabelView)
        }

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
    }

    /**
     * The view type is the layoutId itself, so 1 to 7 select a layout in onCreateViewHolder and
     * any other value falls to its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the first parent's context is kept; later parents are ignored.
        if (context == null) {
            context = parent.context
        }
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_2, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_3, parent, false)
                ViewHolder3(view)
            }
            4 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_4, parent, false)
                ViewHolder4(view)
            }
            5 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_5, parent, false)
                ViewHolder5(view)
            }
            6 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_6, parent, false)
                ViewHolder6(view)
            }
            7 -> {
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_7, parent, false)
                ViewHolder7(view)
            }
            else -> {
                // Unknown view types reuse the header layout and ViewHolder1, so such items bind
                // as title rows showing bean.title and the more label.
                val view = LayoutInflater.from(context!!)
                        .inflate(R.layout.item_search_result_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * Dispatches on holder class rather than on viewType; because each view type creates exactly
     * one holder class, this follows the mapping in onCreateViewHolder. Each branch rewrites its
     * texts, images and visibilities and replaces the click listener, so a recycled holder carries
     * nothing over from its previous item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        if (holder is ViewHolder1) {
            holder.txtTitle.text = bean.title
            // INVISIBLE keeps the label's space, so header rows measure the same whether or not
            // the more label shows.
            holder.txtMore.visibility = if (bean.isShowMore) View.VISIBLE else View.INVISIBLE
        }
        else if (holder is ViewHolder2) {
            context?.let {
                Glide.with(it).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR)
                        .into(holder.imgAvatar)
            }
            holder.txtName.text = bean.name
            holder.txtSummary.text = bean.summary
            // The lambda captures the bean bound here; setting a new listener on every bind keeps
            // a recycled row from opening its old item.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, StarDetailActivity::class.java)
                intent.putExtra("STAR_ID", bean.id)
                context?.startActivity(intent)
            }
        }
        else if (holder is ViewHolder3) {
            // The cast requires img1's parent to be a ConstraintLayout, otherwise it throws;
            // assigning the params back through the setter makes the new size take effect.
            val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
            params.width = newsImgWidth
            params.height = newsImgHeight
            holder.img1.layoutParams = params
            context?.let { Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1) }
            holder.txtTitle.text = bean.title
            holder.txtSummary.setIndentedText(bean.summary)
            holder.txtRead.text = bean.read.toString()
            holder.txtFavorite.text = bean.favorite.toString()
            holder.txtTime.text = bean.time
            // Passes the item id and its free flag to the news screen.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, NewsDetailActivity::class.java)
                intent.putExtra("CONTENT_ID", bean.id)
                intent.putExtra("IS_FREE", bean.isFree)
                context?.startActivity(intent)
            }
        }
        else if (holder is ViewHolder4) {
            // Only the height is overridden here; the width stays as the layout defines it.
            val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
            params.height = videoHeight
            holder.img1.layoutParams = params
            context?.let { Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1) }
            holder.txtDuration.text = bean.duration
            holder.txtTitle.text = bean.title
            // Shows the time and the author in one line, separated by a bar with two spaces on
            // each side.
            holder.txtTime.text = "${bean.time}  |  ${bean.author}"
            holder.txtPlay.text = bean.play.toString()
            // The corner label shows only when isFree is false, and GONE removes it from layout
            // entirely; this is set on every bind, so recycled rows don't keep the previous item's
            // label.
            holder.cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE
            // Video rows start no activity themselves; the whole item goes to the callback given
            // to the constructor.
            holder.itemView.setOnClickListener {
                onVideoClick.invoke(bean)
            }
        }
        else if (holder is ViewHolder5) {
            val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
            params.width = concertImgWidth
            params.height = concertImgHeight
            holder.img1.layoutParams = params
            context?.let { Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1) }
            holder.txtTitle.text = bean.title
            holder.txtTime.text = bean.time.toTime2("yyyy-MM-dd")
            holder.txtPlace.text = bean.place
            holder.txtPrice.text = "￥${bean.price}起"
            // Concert, product and fan-aid rows all send the same PRODUCT_ID and VERSION extras
            // and differ only in the target activity.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, ConcertDetailActivity::class.java)
                intent.putExtra("PRODUCT_ID", bean.id)
                intent.putExtra("VERSION", bean.version)
                context?.startActivity(intent)
            }
        }
        else if (holder is ViewHolder6) {
            val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
            params.height = productImgHeight
            holder.img1.layoutParams = params
            // Product rows use the general options, unlike type 7 rows, which use the banner
            // options.
            context?.let { Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS).into(holder.img1) }
            holder.txtTitle.text = bean.title
            // A formatter with two fixed decimals is built on each bind, so a price of 12.5 shows
            // as "¥ 12.50".
            holder.txtPrice.text = "¥ ${DecimalFormat("0.00").format(bean.price)}"
            holder.itemView.setOnClickListener {
                val intent = Intent(context, NearbyProductDetailActivity::class.java)
                intent.putExtra("PRODUCT_ID", bean.id)
                intent.putExtra("VERSION", bean.version)
                context?.startActivity(intent)
            }
        }
        else if (holder is ViewHolder7) {
            // Only the two named states get their own labels; any other value, unknown ones
            // included, gets the third label. The same string goes into both the corner label and
            // txtProgressState.
            val stateInt = bean.state
            val stateStr = when (stateInt) {
                FansAid.Companion.AidState.UNSTARTED -> "未开始"
                FansAid.Companion.AidState.IN_PROGRESS -> "进行中"
                else -> "已结束"
            }
            val params = holder.img1.layoutParams as ConstraintLayout.LayoutParams
            params.height = fansImgHeight
            holder.img1.layoutParams = params
            // Both loads run only once the context is cached; the main image uses the banner
            // options and the round avatar uses the avatar options.
            context?.let {
                Glide.with(it).load(bean.img).apply(GLIDE_OPTIONS_BANNER).into(holder.img1)
                Glide.with(it).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(holder.imgAvatar)
            }
            // The deadline value is inserted as it stands, with no date formatting, here and in
            // txtDeadline below.
            holder.cornerLabelView.setText1("${bean.deadline}结束")
            holder.cornerLabelView.setText2(stateStr)
            holder.txtDuration.text = bean.duration
            holder.txtTitle.text = bean.title
            // DecimalFormat("0") rounds to a whole number using half-even rounding, so 99.5 shows
            // as "￥100" but 98.5 shows as "￥98".
            holder.txtPrice.text = "￥${DecimalFormat("0").format(bean.price)}"
            // The text rounds while the bar truncates: a progress of 45.7 shows "46%" but the bar
            // is set to 45.
            holder.txtProgress.text = "${DecimalFormat("0").format(bean.progress)}%"
            holder.progressBar.progress = bean.progress.toInt()
            // Uses the shared two-decimal formatter, so a raised amount of 1234.5 shows as
            // "￥1234.50", while the target price above shows no decimals.
            holder.txtRaisedAmount.text = "￥${mPriceFormatter.format(bean.raisedAmount)}"
            holder.txtDeadline.text = "结束日期：${bean.deadline}"
            holder.txtProgressState.text = stateStr
            holder.txtName.text = bean.name
            // Like the concert and product rows, it passes the id and version, here to the fan-aid
            // detail screen.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, FansAidDetailActivity::class.java)
                intent.putExtra("PRODUCT_ID", bean.id)
                intent.putExtra("VERSION", bean.version)
                context?.startActivity(intent)
            }
        }
    }
}
