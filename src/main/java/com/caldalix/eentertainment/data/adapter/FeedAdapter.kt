/*
 * Fills each feed row from the Feed at its position with the avatar, name, time, text, main image,
 * play, comment and favorite counts and duration. The row layout comes from getLayoutId, and no
 * click handling is set here.
 */
package com.caldalix.eentertainment.data.adapter

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Feed
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import kotlinx.android.synthetic.main.item_feed.view.*

class FeedAdapter(list: List<Feed>) : CommonAdapter<Feed>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // This avatar load applies no request options, unlike the other adapters, so Glide's
        // defaults apply.
        holder.itemView.imgAvatar.let {
            Glide.with(holder.itemView.context)
                    .load(item.avatar)
                    .into(it)
        }
        holder.itemView.txtName.text = item.name
        holder.itemView.txtTime.text = item.time
        holder.itemView.txtContent.text = item.content
        holder.itemView.imgMain.let {
            Glide.with(holder.itemView.context)
                    .load(item.imgMain)
                    .into(it)
        }

        // The counts pass through toString so that each row shows the number itself.
        holder.itemView.btnPlay.text = item.play.toString()
        holder.itemView.btnComment.text = item.comment.toString()
        holder.itemView.btnFavorite.text = item.favorite.toString()
        holder.itemView.txtDuration.text = item.duration
    }

    override fun getLayoutId(): Int = R.layout.item_feed
}
