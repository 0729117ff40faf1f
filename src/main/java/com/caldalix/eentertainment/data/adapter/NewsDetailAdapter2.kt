/*
 * Renders a news detail screen from a list of NewsDetail items, where each item's own layoutId
 * picks one of five row layouts. getItemViewType returns that id, onCreateViewHolder inflates the
 * matching layout into a holder, and onBindViewHolder fills the holder from the item at the same
 * position. A Context taken from the first parent is shared by Glide loading and by the click
 * handlers that start activities. Like, comment-detail and share clicks are passed back to the
 * caller through the constructor lambdas, while comment and avatar clicks also open activities
 * directly.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NewsDetail
import com.caldalix.eentertainment.ui.CommentDetailActivity
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.SharePlatform
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime
import de.hdodenhof.circleimageview.CircleImageView
import android.webkit.WebView

class NewsDetailAdapter2(val list: List<NewsDetail>, private val onLikeClick: (NewsDetail, TextView) -> Unit,
                         private val onCommentDetailClick: (NewsDetail, TextView, TextView) -> Unit,
                         private val onShareClick: (SharePlatform) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only once, in the first onCreateViewHolder call, so the context of any later parent is
     * ignored for the adapter's lifetime.
     */
    private var context: Context? = null

    override fun getItemViewType(position: Int): Int {
        // The item's layoutId is used directly as the view type. For example, an item with
        // layoutId 3 gets a ViewHolder3 built from the comment layout.
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) {
            context = parent.context
        }
        // Any type outside 1 to 5 falls back to the type 1 layout, so a layoutId of 7 still
        // produces a ViewHolder1.
        return when (viewType) {
            1 -> ViewHolder1(LayoutInflater.from(context)
                    .inflate(R.layout.item_news_detail_1, parent, false))
            2 -> ViewHolder2(LayoutInflater.from(context)
                    .inflate(R.layout.item_news_detail_2, parent, false))
            3 -> ViewHolder3(LayoutInflater.from(context)
                    .inflate(R.layout.item_comment, parent, false))
            4 -> ViewHolder4(LayoutInflater.from(context)
                    .inflate(R.layout.item_news_detail_4, parent, false))
            5 -> ViewHolder5(LayoutInflater.from(context)
                    .inflate(R.layout.item_news_detail_5, parent, false))
            else -> ViewHolder1(LayoutInflater.from(context)
                    .inflate(R.layout.item_news_detail_1, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean: NewsDetail = list[position]
        // Binding switches on the holder's class rather than on the view type, so fallback rows
        // are bound as ViewHolder1 from the same item fields.
        when (holder) {
            is ViewHolder1 -> {
                holder.txtTitle.text = bean.title
                holder.txtTime.text = bean.time
                // Hits are shown after a fixed Chinese label rather than as a bare number.
                holder.txtHits.text = "阅读量：${bean.hits}"
                val webSettings = holder.webView.settings
                // The item's content is treated as a URL and loaded with JavaScript enabled. A
                // plain WebViewClient keeps link navigation inside this WebView instead of handing
                // it to another app.
                webSettings.javaScriptEnabled = true
                holder.webView.webViewClient = WebViewClient()
                holder.webView.loadUrl(bean.content)
            }
            is ViewHolder2 -> {

            }
            is ViewHolder3 -> {
                // The check skips the avatar load when no context was captured; onCreateViewHolder
                // normally sets it before any bind.
                if (context != null) {
                    Glide.with(context!!)
                            .load(bean.avatar)
                            .apply(GLIDE_OPTIONS_AVATAR)
                            .into(holder.imgAvatar)
                }
                holder.txtName.text = bean.name
                holder.txtTime.text = bean.time.toTime()
                holder.txtContent.text = bean.content
                // Only the left drawable is set, and the heart colour is chosen by isLike.
                holder.txtFavorite.setCompoundDrawablesWithIntrinsicBounds(
                        if (bean.isLike) R.drawable.icon_heart_45_f03c5d else R.drawable.icon_heart_45_949494,
                        0, 0, 0)
                holder.txtFavorite.text = bean.favorite.toCount()
                holder.txtCommentCount.text = "${bean.secondCommentCount.toCount()} 评论"

                // Listeners are set again on every bind, so a recycled holder acts on its current
                // item. The callback gets both TextViews so the caller can update the like and
                // reply counts, and then the whole item is sent to the detail screen under
                // "MAIN_COMMENT".
                holder.itemView.setOnClickListener {
                    onCommentDetailClick(bean, holder.txtFavorite, holder.txtCommentCount)
                    val i = Intent(context, CommentDetailActivity::class.java)
                    i.putExtra("MAIN_COMMENT", bean)
                    context?.startActivity(i)
                }
                // The favorite TextView is passed along so the caller can change its icon and
                // count after the like request.
                holder.txtFavorite.setOnClickListener {
                    onLikeClick(bean, holder.txtFavorite)
                }
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }
            is ViewHolder4 -> {

            }
            is ViewHolder5 -> {
                // Each share button sends one fixed SharePlatform value to the caller, and the
                // adapter does no sharing itself.
                holder.imgBtnWeibo.setOnClickListener { onShareClick(SharePlatform.WEIBO) }
                holder.imgBtnPengyouquan.setOnClickListener { onShareClick(SharePlatform.QZONE) }
                holder.imgBtnQQ.setOnClickListener { onShareClick(SharePlatform.QQ) }
                holder.imgBtnWeixin.setOnClickListener { onShareClick(SharePlatform.WEIXIN) }
                holder.imgBtnWeixinTimeline.setOnClickListener { onShareClick(SharePlatform.TIMELINE) }
            }
        }
    }

    /**
     * Navigate to user detail
     */
    private fun goToUserDetail(userId: Int) {
        // The user id is sent under the "FAN_ID" extra.
        val i = Intent(context, FanDetailActivity::class.java)
        i.putExtra("FAN_ID", userId)
        context?.startActivity(i)
    }

    companion object {
        /**
         * Views are looked up once, when the holder is built. ViewHolder2 and ViewHolder4 hold no
         * views, and their bind branches do nothing.
         */
        class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtTitle: TextView = itemView.findViewById(R.id.txtNewsDetailTitle)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtHits: TextView = itemView.findViewById(R.id.txtHits)
            val webView: WebView = itemView.findViewById(R.id.newsDetailWebView)
        }

        class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {}

        class ViewHolder3(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgAvatar: CircleImageView = itemView.findViewById(R.id.imgAvatar)
            val txtName: TextView = itemView.findViewById(R.id.txtName)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtContent: TextView = itemView.findViewById(R.id.txtContent)
            val txtFavorite: TextView = itemView.findViewById(R.id.txtFavorite)
            val txtCommentCount: TextView = itemView.findViewById(R.id.txtCommentCount)
        }

        class ViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {}

        class ViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgBtnWeibo: ImageView = itemView.findViewById(R.id.imgBtnWeibo)
            val imgBtnPengyouquan: ImageView = itemView.findViewById(R.id.imgBtnPengyouquan)
            val imgBtnQQ: ImageView = itemView.findViewById(R.id.imgBtnQQ)
            val imgBtnWeixin: ImageView = itemView.findViewById(R.id.imgBtnWeixin)
            val imgBtnWeixinTimeline: ImageView = itemView.findViewById(R.id.imgBtnWeixinTimeline)
        }
    }
}
