/*
 * Binds each Comment to a row showing the commenter's avatar, name, time, text and favorite count,
 * and sets no click listeners.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Comment
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

import de.hdodenhof.circleimageview.CircleImageView

class CommentAdapter(list: List<Comment>) : CommonAdapter<Comment>(list) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.apply {

            val avatar = findViewById<CircleImageView>(R.id.imgAvatar)
            val name = findViewById<TextView>(R.id.txtName)
            val time = findViewById<TextView>(R.id.txtTime)
            val content = findViewById<TextView>(R.id.txtContent)
            val favorite = findViewById<TextView>(R.id.txtFavorite)

            // Unlike the cart adapters, no Glide options are applied here, so the avatar loads
            // with Glide's defaults.
            Glide.with(context).load(item.avatar).into(avatar)
            name.text = item.name
            time.text = item.time
            content.text = item.content
            // The count goes through toString before it reaches the TextView, so e.g. a value of 7
            // shows as 7.
            favorite.text = item.favorite.toString()
        }
    }

    override fun getLayoutId() = R.layout.item_comment
}
