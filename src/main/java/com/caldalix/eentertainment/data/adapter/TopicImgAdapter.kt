/*
 * Shows a topic's image URLs as ImageViews that all have one fixed height, loading each through
 * Glide. Taps are reported to the onImgClick callback given at construction, together with the row
 * position and the tapped view.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.util.GLIDE_OPTIONS
import com.caldalix.ui.adapter.CommonAdapter

/**
 * 点击事件回调函数
 * position：图片在列表中的位置
 * imageView：点击的图片
 */
typealias onImgClickCallback = (position: Int, imageView: ImageView) -> Unit

/**
 * 动态图片列表适配器
 */
class TopicImgAdapter(list: List<String>, private val imgHeight: Int, val onImgClick: onImgClickCallback) : CommonAdapter<String>(list) {

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = list[position]
        // Each row view is itself the ImageView, so the root of the item layout must be an
        // ImageView, or this cast throws.
        val imageView = itemView as ImageView

        //动态设置imageView的高度（注意：要设置父布局的布局参数）
        val layoutParams = imageView.layoutParams
        layoutParams.height = imgHeight
        imageView.layoutParams = layoutParams

        Glide.with(itemView.context)
            .load(item)
            .apply(GLIDE_OPTIONS)
            .into(imageView)

        //点击图片，通知给接口
        itemView.setOnClickListener {
            onImgClick.invoke(position, imageView)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_topic_img
    }
}
