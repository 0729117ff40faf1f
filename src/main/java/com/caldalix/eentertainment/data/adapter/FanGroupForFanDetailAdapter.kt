/*
 * Shows fan groups as round images. Every item loads the bundled group_head drawable instead of
 * data from its FanGroup, and a tap calls a no-argument callback that does not say which group was
 * tapped.
 */
package com.caldalix.eentertainment.data.adapter

import android.view.View

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGroup
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

class FanGroupForFanDetailAdapter(list: List<FanGroup>, private val onItemClick:() -> Unit) :
    CommonAdapter<FanGroup>(list) {

    override fun getLayoutId(): Int = R.layout.item_fan

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        //init views
        val group = list[position] as FanGroup
        val itemView: View = holder.itemView
        // The item layout's root view must itself be a CircleImageView, or this cast throws a
        // ClassCastException.
        val imgGroup = itemView as CircleImageView

        //bind data
        Glide.with(imgGroup.context)
            .load(R.drawable.group_head)
            .into(imgGroup)

        //set click listener
        itemView.setOnClickListener {
            onItemClick()
        }
    }
}
