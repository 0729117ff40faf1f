/*
 * Binds chat messages to RecyclerView rows of two view types, chosen by comparing each sender with
 * the stored user id. ChatAdapter picks the type, ChatMsgViewHolder.create inflates the matching
 * layout, and bind fills the avatar, the name and either text or a picture. Taps go from the
 * holder's lambda through the adapter to whichever listener is set, so the holder never holds the
 * listener. The adapter reads the given list by index, so the caller has to notify it after
 * changing that list.
 */
package com.caldalix.eentertainment.mimc.common

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.mimc.bean.ChatMsg

/**
 * Group chat list (GroupChatActivity, ChatActivity): the signed-in user's messages on the right,
 * everyone else's on the left with their nickname. A "PIC_FILE" message shows its picture URL;
 * tapping a picture or an avatar passes its URL to the OnImageClickListener.
 */
class ChatAdapter(private val context: Context, private val list: List<ChatMsg>) :
    RecyclerView.Adapter<ChatMsgViewHolder>() {

    /**
     * While this is null, taps on pictures and avatars are dropped.
     */
    private var mOnImageClickListener: OnImageClickListener? = null

    /** Messages from this account are the user's own (PK_USER_ID as text, like the screens send it). */
    private val mMyAccount = PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("PK_USER_ID", 0).toString()

    fun setOnImageClickListener(listener: OnImageClickListener) {
        mOnImageClickListener = listener
    }

    /**
     * The comparison is on text: a stored id of 42 becomes "42". With no stored id, mMyAccount is
     * "0".
     */
    override fun getItemViewType(position: Int): Int =
        if (list[position].fromAccount == mMyAccount) ChatMsgViewHolder.TYPE_MINE else ChatMsgViewHolder.TYPE_OTHER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMsgViewHolder =
        ChatMsgViewHolder.create(context, parent, viewType)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ChatMsgViewHolder, position: Int) {
        // true shows the nickname line; SingleChatAdapter passes false.
        holder.bind(list[position], true) { url, imageView ->
            mOnImageClickListener?.onImageClick(url, imageView)
        }
    }

    interface OnImageClickListener {
        fun onImageClick(url: String, imageView: ImageView)
    }
}

/** One chat row (item_chat_msg_left / item_chat_msg_right), shared by ChatAdapter and SingleChatAdapter. */
class ChatMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val TYPE_OTHER = 0
        const val TYPE_MINE = 1

        /**
         * The layout follows viewType, so RecyclerView only recycles a holder into rows of the
         * same side.
         */
        fun create(context: Context, parent: ViewGroup, viewType: Int): ChatMsgViewHolder {
            val layout = if (viewType == TYPE_MINE) R.layout.item_chat_msg_right else R.layout.item_chat_msg_left
            return ChatMsgViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
        }
    }

    private val imgAvatar: ImageView = itemView.findViewById(R.id.imgAvatar)
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val txtContent: TextView = itemView.findViewById(R.id.txtContent)
    private val imgContent: ImageView = itemView.findViewById(R.id.imgContent)

    fun bind(chatMsg: ChatMsg, showName: Boolean, onImageClick: (String, ImageView) -> Unit) {
        val msg = chatMsg.msg
        // The same flat color stands in while loading and on failure, so an empty or bad URL never
        // leaves the previous row's picture visible.
        val placeholder = ColorDrawable(ContextCompat.getColor(itemView.context, R.color.sdk_avatar_placeholder))
        val options = RequestOptions().placeholder(placeholder).error(placeholder)

        // A missing envelope gives an empty URL: the placeholder shows and avatar taps are
        // ignored.
        val headUrl = msg?.headUrl.orEmpty()
        Glide.with(itemView).load(headUrl).apply(options).into(imgAvatar)
        // The click listener is set again on each bind, so a recycled row never reports an earlier
        // message's URL.
        imgAvatar.setOnClickListener {
            if (headUrl.isNotEmpty()) onImageClick(headUrl, imgAvatar)
        }

        txtName.visibility = if (showName) View.VISIBLE else View.GONE
        // An empty or missing nickname falls back to the sender's account.
        txtName.text = msg?.nickName?.takeIf { it.isNotEmpty() } ?: chatMsg.fromAccount

        val content = msg?.payload?.toString(Charsets.UTF_8).orEmpty()
        // The envelope's msgType decides. bizType is used only when the envelope or its type is
        // null, so msgType "TEXT" with bizType "PIC_FILE" shows as text.
        if ((msg?.msgType ?: chatMsg.bizType) == "PIC_FILE") {
            txtContent.visibility = View.GONE
            imgContent.visibility = View.VISIBLE
            Glide.with(itemView).load(content).apply(options).into(imgContent)
            // Unlike the avatar, a picture tap is passed on even when the URL is empty.
            imgContent.setOnClickListener { onImageClick(content, imgContent) }
        } else {
            imgContent.visibility = View.GONE
            // Both the visibility and the listener are reset, because a recycled row may have
            // shown a picture before.
            imgContent.setOnClickListener(null)
            txtContent.visibility = View.VISIBLE
            txtContent.text = content
        }
    }
}
