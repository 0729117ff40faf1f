/*
 * Shows each fashion topic as a row with its cover image and title, and opens the news detail
 * screen for that topic when the row is tapped. The row layout comes from getLayoutId, and
 * onBindViewHolder fills the row for the item at each position.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FashionSpecialTopic
import com.caldalix.eentertainment.ui.NewsDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import kotlinx.android.synthetic.main.item_fashion_special_topic.view.*

/**
 * 时尚文章专题的展示
 * @param list
 */
class FashionSpecialTopicAdapter(list: List<FashionSpecialTopic>) : CommonAdapter<FashionSpecialTopic>(list) {

    private val mGlideOption = GLIDE_OPTIONS


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.imgCover.let {
            Glide.with(holder.itemView.context)
                    .load(item.imgUrl)
                    .apply(mGlideOption)
                    .into(it)
        }
        holder.itemView.txtTitle.text = item.title
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, NewsDetailActivity::class.java)
            // The detail screen gets the topic id under "CONTENT_ID", and IS_FREE is always true,
            // so every topic opened from this list is marked free.
            intent.putExtra("CONTENT_ID", item.id)
            intent.putExtra("IS_FREE", true)
            it.context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.item_fashion_special_topic
}
