/*
 * Shows video chat messages with two row layouts, text and emotion image, chosen by each message's
 * msgType. getItemViewType maps the type to a constant, and onCreateViewHolder inflates the
 * matching layout and holder class. onBindViewHolder then branches on the holder class to fill the
 * row. The adapter keeps the first parent context it sees and uses it for inflating, resource
 * lookups and Glide loads.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.mimc.bean.ChatMsg

class VideoConversationAdapter2(val list: List<ChatMsg>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the first parent in onCreateViewHolder and kept afterwards; it stays null until a
     * holder has been created.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            CHAT_MSG_TYPE_TEXT -> {
                holder = ViewHolder1(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_video_conversation_1, parent, false)
                )
            }
            CHAT_MSG_TYPE_EMOTION -> {
                holder = ViewHolder2(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_video_conversation_2, parent, false)
                )
            }
            else -> {
                // Unknown view types fall back to the text layout, matching the default in
                // getItemViewType.
                holder = ViewHolder1(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_video_conversation_1, parent, false)
                )
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = list[position]
        if (holder is ViewHolder1) {
            holder.apply {
                val txtContent = holder.txtContent
                msg.msg.apply {
                    // Payload bytes are decoded with the default charset and shown as plain text.
                    txtContent.text = String(payload)
                    txtName.text = nickName
                }
            }
        } else if (holder is ViewHolder2) {
            holder.apply {
                msg.msg.apply {
                    val emotion = String(payload)
                    txtName.text = nickName
                    // an emotion payload "[name]" maps to the drawable "eyu_name"
                    if (context != null && emotion.startsWith("[")) {
                        // For the payload "[smile]", substringAfter gives "smile]" and
                        // substringBefore gives "smile", so the lookup name is "eyu_smile".
                        // Without a closing bracket, the rest of the string is used whole.
                        val emotionName = emotion.substringAfter("[")
                            .substringBefore("]")
                        // getIdentifier searches the app's drawables by name at runtime and
                        // returns 0 when none matches.
                        val imgId = context!!.resources.getIdentifier(
                            "eyu_${emotionName}",
                            "drawable",
                            context!!.packageName
                        )
                        Glide.with(context!!).load(imgId).into(iv_emotion)
                    } else {
                        // Clearing the image keeps a recycled row from showing an earlier
                        // message's emotion when the payload is not bracketed or no context is
                        // set.
                        iv_emotion.setImageDrawable(null)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val msg = list[position]
        // "TEXT" and every unrecognized type use the text layout; only "PIC_FILE" uses the emotion
        // layout.
        return when (msg.msg.msgType) {
            "TEXT" -> CHAT_MSG_TYPE_TEXT
            "PIC_FILE" -> CHAT_MSG_TYPE_EMOTION
            else -> CHAT_MSG_TYPE_TEXT
        }
    }

    /**
     * Looks up the text row's views once, when the holder is created, instead of on every bind.
     */
    class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtContent = itemView.findViewById<TextView>(R.id.txtContent)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
    }

    /**
     * Holds the emotion row's name text and image view, found once at creation.
     */
    class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val iv_emotion = itemView.findViewById<ImageView>(R.id.iv_emotion)
    }

    /**
     * View-type ids returned by getItemViewType and handled in onCreateViewHolder.
     */
    companion object {
        const val CHAT_MSG_TYPE_TEXT = 1
        const val CHAT_MSG_TYPE_EMOTION = 2
    }
}
