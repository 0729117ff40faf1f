/*
 * Renders a comment thread in a RecyclerView whose rows use one of four layouts, chosen per item
 * by the layoutId carried on each CommentDetail. getItemViewType passes that number to
 * onCreateViewHolder, which inflates the matching layout and wraps it in one of the nested
 * holders. onBindViewHolder then dispatches on the holder's class to fill it. The Context is
 * captured from the first parent seen and is shared by Glide loading and goToUserDetail. Like taps
 * and reply-row taps go back through the two constructor callbacks, while avatar taps open the
 * user detail screen directly.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.CommentDetail
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.toCount
import com.caldalix.eentertainment.util.toTime

import de.hdodenhof.circleimageview.CircleImageView

/**
 * onLikeClick receives both the item and its like TextView so the caller can update the icon and
 * count in place; onSecondaryCommentClick fires when a reply row is tapped.
 */
class CommentDetailAdapter2(val list: List<CommentDetail>, private val onLikeClick: (CommentDetail, TextView) -> Unit, private val onSecondaryCommentClick: (CommentDetail) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    companion object {
        class ViewHolder1(itemView: View): RecyclerView.ViewHolder(itemView)

        /**
         * Declared open because ViewHolder4 reuses these four views and adds only the @ label.
         */
        open class ViewHolder3(itemView: View): RecyclerView.ViewHolder(itemView) {
            val imgAvatar: CircleImageView = itemView.findViewById(R.id.imgAvatar)
            val txtName: TextView = itemView.findViewById(R.id.txtName)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtContent: TextView = itemView.findViewById(R.id.txtContent)
        }

        class ViewHolder4(itemView: View): ViewHolder3(itemView) {
            val txtAt: TextView = itemView.findViewById(R.id.txtAt)
        }

        class ViewHolder2(itemView: View): RecyclerView.ViewHolder(itemView) {
            val imgAvatar: CircleImageView = itemView.findViewById(R.id.imgAvatar)
            val txtName: TextView = itemView.findViewById(R.id.txtName)
            val txtTime: TextView = itemView.findViewById(R.id.txtTime)
            val txtContent: TextView = itemView.findViewById(R.id.txtContent)
            val txtFavorite: TextView = itemView.findViewById(R.id.txtFavorite)
            val txtCommentCount: TextView = itemView.findViewById(R.id.txtCommentCount)
        }

        val atColor = Color.parseColor("#230dff")
    }

    /**
     * Set by onCreateViewHolder, so it stays null until the first holder is created.
     */
    private var context: Context? = null

    override fun getItemViewType(position: Int): Int = list[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) context = parent.context
        val view: View
        // Type 1 and any value outside 1 to 4 both produce a ViewHolder1 that binds nothing, so an
        // unexpected layoutId yields an empty row rather than an exception.
        return when(viewType) {
            1 -> {
                view = LayoutInflater.from(context!!).inflate(R.layout.item_news_detail_2, parent, false)
                ViewHolder1(view)
            }
            2 -> {
                view = LayoutInflater.from(context!!).inflate(R.layout.item_comment_detail_1, parent, false)
                ViewHolder2(view)
            }
            3 -> {
                view = LayoutInflater.from(context!!).inflate(R.layout.item_comment_detail_2, parent, false)
                ViewHolder3(view)
            }
            4 -> {
                view = LayoutInflater.from(context!!).inflate(R.layout.item_comment_detail_3, parent, false)
                ViewHolder4(view)
            }
            else -> {
                view = LayoutInflater.from(context!!).inflate(R.layout.item_news_detail_2, parent, false)
                ViewHolder1(view)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        // ViewHolder4 must be tested before ViewHolder3 because it is a subclass; otherwise the
        // ViewHolder3 branch would catch it and the @ label would never be filled.
        when (holder) {
            is ViewHolder1 -> {

            }
            is ViewHolder2 -> {
                if (context != null) Glide.with(context!!).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(holder.imgAvatar)
                holder.txtName.text = bean.name
                holder.txtTime.text = bean.time.toTime()
                holder.txtContent.text = bean.content
                // The icon is chosen again on every bind because holders are recycled and may
                // still show the previous item's like state.
                holder.txtFavorite.setCompoundDrawablesWithIntrinsicBounds(if (bean.isLike) R.drawable.icon_heart_45_f03c5d else R.drawable.icon_heart_45_949494, 0, 0, 0)
                holder.txtFavorite.text = bean.favorite.toCount()
                holder.txtCommentCount.text = "${bean.secondCommentCount.toCount()} 评论"
                // Listeners are reattached on each bind so they capture the current bean rather
                // than the one the holder was last bound to.
                holder.txtFavorite.setOnClickListener { onLikeClick(bean, holder.txtFavorite) }
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }
            is ViewHolder4 -> {
                if (context != null) Glide.with(context!!).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(holder.imgAvatar)
                holder.txtName.text = bean.name
                holder.txtTime.text = bean.time.toTime()
                holder.txtAt.text = "@${bean.repliedUserName}"
                holder.txtContent.text = bean.content
                holder.itemView.setOnClickListener {
                    onSecondaryCommentClick(bean)
                }
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }
            is ViewHolder3 -> {
                if (context != null) Glide.with(context!!).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(holder.imgAvatar)
                holder.txtName.text = bean.name
                holder.txtTime.text = bean.time.toTime()
                // A positive repliedUserId marks a reply to another user; zero or below shows the
                // content alone.
                if (bean.repliedUserId > 0) {
                    val string = SpannableString("回复@${bean.repliedUserName} ${bean.content}")
                    // The span starts at the @ right after the two-character prefix and ends just
                    // past the name, with the end exclusive. For a name of length 3 it covers
                    // indices 2 to 5, the @ plus the name, and leaves the space and the content
                    // uncoloured.
                    string.setSpan(ForegroundColorSpan(atColor), 2, 3 + bean.repliedUserName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    holder.txtContent.text = string
                } else {
                    holder.txtContent.text = bean.content
                }
                holder.itemView.setOnClickListener {
                    onSecondaryCommentClick(bean)
                }
                holder.imgAvatar.setOnClickListener {
                    goToUserDetail(bean.userId)
                }
            }
        }
    }

    /**
     * Called only from click listeners, which exist only after onCreateViewHolder has set context;
     * the user id travels under the FAN_ID extra.
     */
    private fun goToUserDetail(userId: Int) {
        val intent = Intent(context, FanDetailActivity::class.java)
        intent.putExtra("FAN_ID", userId)
        context?.startActivity(intent)
    }
}
