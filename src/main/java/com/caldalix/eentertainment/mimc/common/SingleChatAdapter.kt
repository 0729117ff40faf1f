package com.caldalix.eentertainment.mimc.common

import android.content.Context
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView

import com.caldalix.eentertainment.mimc.bean.ChatMsg

/**
 * One-to-one chat list (SingleChatActivity): the signed-in user's messages on the right, the
 * friend's on the left, no nicknames. A "PIC_FILE" message shows its picture URL; tapping a
 * picture or an avatar passes its URL to the OnImageClickListener.
 */
class SingleChatAdapter(private val context: Context, private val list: List<ChatMsg>) :
    RecyclerView.Adapter<ChatMsgViewHolder>() {

    private var mOnImageClickListener: OnImageClickListener? = null

    /** Messages from this account are the user's own (PK_USER_ID as text, like the screen sends it). */
    private val mMyAccount = PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("PK_USER_ID", 0).toString()

    fun setOnImageClickListener(listener: OnImageClickListener) {
        mOnImageClickListener = listener
    }

    override fun getItemViewType(position: Int): Int =
        if (list[position].fromAccount == mMyAccount) ChatMsgViewHolder.TYPE_MINE else ChatMsgViewHolder.TYPE_OTHER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMsgViewHolder =
        ChatMsgViewHolder.create(context, parent, viewType)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ChatMsgViewHolder, position: Int) {
        holder.bind(list[position], false) { url, imageView ->
            mOnImageClickListener?.onImageClick(url, imageView)
        }
    }

    interface OnImageClickListener {
        fun onImageClick(avatar: String, imgView: ImageView)
    }
}
