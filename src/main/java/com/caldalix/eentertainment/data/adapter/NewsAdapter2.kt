/*
 * A RecyclerView adapter that shows a list of News items in one of two row layouts, chosen per
 * item by its layoutId. onCreateViewHolder inflates item_news_1 for type 1 or any other type and
 * item_e_7 for type 2, and onBindViewHolder then branches on the holder class rather than on the
 * type. Image sizes are computed once from bannerWidth when the adapter is built. The first
 * parent's Context is kept and reused for inflation, Glide loads and starting the detail activity.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.czy1121.view.CornerLabelView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.eentertainment.util.setIndentedText
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime

class NewsAdapter2(
        val list: List<News>,
        bannerWidth: Int,
        private val onItemClick: (News) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ratios applied to bannerWidth so image sizes scale with the width passed in rather than
     * being fixed in the layout.
     */
    companion object {
        private const val CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH = 0.2897033f
        private const val VIDEO_WIDTH_TO_WHOLE_WIDTH = 0.49666223f
        private const val ASPECT_RATIO_CONCERT_IMG = 1.1527778f

        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<ImageView>(R.id.img1)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtSummary = itemView.findViewById<TextView>(R.id.txtSummary)
            val txtRead = itemView.findViewById<TextView>(R.id.txtRead)
            val txtFavorite = itemView.findViewById<TextView>(R.id.txtFavorite)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val cornerLabelView = itemView.findViewById<CornerLabelView>(R.id.cornerLabelView)
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img1 = itemView.findViewById<ImageView>(R.id.img1)
            val txtDuration = itemView.findViewById<TextView>(R.id.txtDuration)
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
            val txtPlay = itemView.findViewById<TextView>(R.id.txtPlay)
            val txtLike = itemView.findViewById<TextView>(R.id.txtLike)
            val cornerLabelView = itemView.findViewById<CornerLabelView>(R.id.cornerLabelView)
        }
    }

    private var context: Context? = null

    /**
     * For example, bannerWidth 1080 gives 1080 × 0.2897033 ≈ 312.9, truncated to 312, and the
     * height is 312 / 1.1527778 ≈ 270.7, truncated to 270.
     */
    private val concertImgWidth = (bannerWidth * CONCERT_IMG_WIDTH_TO_WHOLE_WIDTH).toInt()
    private val concertImgHeight = (concertImgWidth / ASPECT_RATIO_CONCERT_IMG).toInt()

    /**
     * Only a height is derived for video rows; with bannerWidth 1080 this is 1080 × 0.49666223 ≈
     * 536.4, truncated to 536.
     */
    private val videoHeight = (bannerWidth * VIDEO_WIDTH_TO_WHOLE_WIDTH).toInt()

    /**
     * The item's layoutId is used directly as the view type, so any value other than 1 or 2 falls
     * through to the type 1 layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = list[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the first parent's context is stored; later calls keep it.
        context = context ?: parent.context
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_news_1, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_e_7, parent, false)
                ViewHolder2(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_news_1, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: News = list[position]

        when (holder) {

            is ViewHolder1 -> {
                // Size is reassigned on every bind, and layoutParams is set back on the view so
                // the new size is applied.
                holder.img1.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.width = concertImgWidth
                    layoutParams.height = concertImgHeight
                    this.layoutParams = layoutParams
                }
                // The corner label is shown only for items that are not free.
                holder.cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE
                // If context is still null, the image load is skipped and the view keeps whatever
                // it showed before.
                context?.let {
                    Glide
                            .with(it)
                            .load(bean.img)
                            .apply(GLIDE_OPTIONS)
                            .into(holder.img1)
                }
                holder.txtTitle.text = bean.title
                holder.txtSummary.setIndentedText(bean.summary)

                holder.txtRead.text = bean.read.toCount()
                holder.txtFavorite.text = bean.favorite.toCount()
                holder.txtTime.text = bean.time.toTime()

                // Type 1 rows both notify the callback and open NewsDetailActivity, passing the
                // item's id and free flag as extras.
                holder.itemView.setOnClickListener {
                    onItemClick(bean)
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("CONTENT_ID", bean.id)
                    intent.putExtra("IS_FREE", bean.isFree)
                    context?.startActivity(intent)
                }

            }

            is ViewHolder2 -> {
                // Only the height is forced here, so the width comes from the item_e_7 layout.
                holder.img1.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.height = videoHeight
                    this.layoutParams = layoutParams
                }
                context?.let {
                    // Unlike type 1 rows, this load does not apply GLIDE_OPTIONS.
                    Glide
                            .with(it)
                            .load(bean.img)
                            .into(holder.img1)
                }
                holder.txtDuration.text = bean.duration
                holder.txtTitle.text = bean.title
                // Formatted time and author share one TextView, separated by " | ".
                holder.txtTime.text = "${bean.time.toTime()} | ${bean.author}"
                holder.txtPlay.text = bean.play.toCount()
                // likeCount is shown as a plain number, while play goes through toCount.
                holder.txtLike.text = bean.likeCount.toString()
                holder.cornerLabelView.visibility = if (bean.isFree) View.GONE else View.VISIBLE

                // Type 2 rows only call the callback and start no activity themselves.
                holder.itemView.setOnClickListener {
                    onItemClick(bean)
                }
            }
        }
    }
}
