/*
 * Binds chat messages into the single item_video_conversation_1 layout, showing each sender's
 * nickname and the payload as text whatever the message type.
 */
package com.caldalix.eentertainment.data.adapter

import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.ui.adapter.CommonAdapter

class VideoConversationAdapter(list: List<ChatMsg>) : CommonAdapter<ChatMsg>(list) {
    override fun getLayoutId(): Int {
        return R.layout.item_video_conversation_1
    }

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val msg = list[position]
        holder.itemView.apply {
            val txtContent = findViewById<TextView>(R.id.txtContent)
            val txtName = findViewById<TextView>(R.id.txtName)
            msg.msg.apply {
                // The payload bytes are turned into a String with the platform default charset.
                txtContent.text = String(payload)
                txtName.text = nickName
            }
        }
    }

}
