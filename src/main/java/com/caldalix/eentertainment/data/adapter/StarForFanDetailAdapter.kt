/*
 * Shows stars only as avatars, using the row's root view as the image. Every row's click calls the
 * same callback.
 */
package com.caldalix.eentertainment.data.adapter

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class StarForFanDetailAdapter(
    list: List<Star>,
    private val onItemClick: () -> Unit
) : CommonAdapter<Star>(list) {
    override fun getLayoutId(): Int = R.layout.item_fan
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            // The cast below throws ClassCastException if the root of item_fan is not a
            // CircleImageView.
            val data = list!![position] as Star
            // The item layout's root view is the avatar itself
            (this as CircleImageView).run {
                // Inside this run, this refers to the avatar view, and context comes from that
                // view.
                Glide.with(context)
                    .load(data.img)
                    .apply(GLIDE_OPTIONS_AVATAR)
                    .into(this)
            }
            // The callback takes no arguments, so the caller cannot tell which star was tapped.
            setOnClickListener { onItemClick() }
        }
    }

}
