/*
 * Binds each fan group row by loading its image through Glide with the shared group options and
 * showing its name. A tap first reports the group to the caller's callback, then opens
 * GroupChatActivity with the group's id and name as extras.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGroup
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_GROUP
import com.caldalix.eentertainment.ui.GroupChatActivity
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

class FanGroupAdapter(list: List<FanGroup>, private val onItemClick: (FanGroup) -> Unit) :
    CommonAdapter<FanGroup>(list) {

    /**
     * Every bind applies this one shared options object, so all rows load with the same Glide
     * settings.
     */
    private val mGroupOption = GLIDE_OPTIONS_GROUP

    override fun getLayoutId(): Int = R.layout.item_fan_group

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        //init views
        val group = list[position] as FanGroup
        val itemView: View = holder.itemView
        val img = itemView.findViewById<CircleImageView>(R.id.img)
        val txt = itemView.findViewById<TextView>(R.id.txt1)

        //bind data
        Glide.with(itemView.context)
            .load(group.imgUrl)
            .apply(mGroupOption)
            .into(img)
        txt.text = group.name


        //set click listener
        itemView.setOnClickListener {
            // The callback runs before the intent is built and started, so the caller sees the tap
            // even though navigation also happens here.
            onItemClick(group)
            // Jump to GroupChatActivity

            val intent = Intent(itemView.context, GroupChatActivity::class.java)
            // GroupChatActivity finds these values only under the same keys, GROUP_ID and
            // GROUP_NAME.
            intent.putExtra("GROUP_ID", group.id)
            intent.putExtra("GROUP_NAME", group.name)
            itemView.context?.startActivity(intent)

        }
    }
}
