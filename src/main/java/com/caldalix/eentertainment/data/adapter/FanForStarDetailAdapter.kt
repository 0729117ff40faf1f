/*
 * Shows fans as circular avatars loaded with Glide, like FanAdapter, but hands every tap to the
 * onFanClick callback instead of opening a page.
 */
package com.caldalix.eentertainment.data.adapter

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class FanForStarDetailAdapter(list: List<Fan>, val onFanClick: () -> Unit) : CommonAdapter<Fan>(list) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fan = list[position]
        val imgFan = holder.itemView as CircleImageView

        Glide.with(imgFan.context)
                .load(fan.img)
                .apply(GLIDE_OPTIONS_AVATAR)
                .into(imgFan)

        imgFan.setOnClickListener {
            // The callback takes no arguments, so the receiver is not told which fan was tapped.
            onFanClick()
        }
    }

    override fun getLayoutId() = R.layout.item_fan
}
