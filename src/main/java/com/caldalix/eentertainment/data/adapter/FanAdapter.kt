/*
 * Shows each fan as a circular avatar loaded with Glide, and opens FanDetailActivity for that fan
 * when the avatar is tapped.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.ui.FanDetailActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class FanAdapter(list: List<Fan>) : CommonAdapter<Fan>(list) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fan = list[position]
        // The item layout's root must itself be a CircleImageView; any other root type makes this
        // cast throw.
        val imgFan = holder.itemView as CircleImageView

        Glide.with(imgFan.context)
                .load(fan.img)
                .apply(GLIDE_OPTIONS_AVATAR)
                .into(imgFan)

        imgFan.setOnClickListener {
            val intent = Intent(imgFan.context, FanDetailActivity::class.java)
            // FanDetailActivity receives the fan's id under the FAN_ID key.
            intent.putExtra("FAN_ID", fan.id)
            imgFan.context?.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.item_fans
}
