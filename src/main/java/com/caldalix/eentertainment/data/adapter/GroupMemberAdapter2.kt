/*
 * Lists group members in two row layouts chosen by each member's layoutId: layout 1 is a plain
 * row, and layout 2 is a swipe row that reveals a delete button. Tapping either kind of row calls
 * goToChat, and confirming the shared delete dialog calls onDeleteClick. mOpenedSwipeLayout
 * records the swipe row that is open, so opening another row closes it. The context cached in
 * onCreateViewHolder is used for loading images and building the dialog.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.Context
import android.content.DialogInterface
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.GroupMember
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR

import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.item_group_member_1.view.*
import kotlinx.android.synthetic.main.item_group_member_2.view.constraintLayout
import kotlinx.android.synthetic.main.item_group_member_2.view.txtDelete

/**
 * 可滑动删除的成员列表适配器
 * @param list
 * @param goToChat 进入个人聊天界面的callback
 * @param onDeleteClick 处理点击删除按钮事件
 */

class GroupMemberAdapter2(
    val list: List<GroupMember>,
    val onDeleteClick: (item: GroupMember) -> Unit,
    private val goToChat: (item: GroupMember) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is null until the first onCreateViewHolder call, and the avatar load and delete tap do
     * nothing while it is null.
     */
    var context: Context? = null
    private val mOptionAvatar = GLIDE_OPTIONS_AVATAR
    /**
     * All rows' swipe listeners share this field, which holds the one open swipe row; cancelling
     * the delete dialog closes it.
     */
    var mOpenedSwipeLayout: SwipeLayout? = null
    /**
     * The dialog is built on the first delete tap and then reused, so the cancel action is set
     * only once.
     */
    var mDeleteDialog: AlertDialog? = null

    override fun getItemViewType(position: Int): Int {
        // The member's layoutId is used directly as the view type; any value other than 1 or 2
        // falls back to layout 1.
        return list[position].layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (context == null) {
            context = parent.context
        }

        return when (viewType) {
            1 ->
                ViewHolder1(
                    LayoutInflater.from(context!!).inflate(R.layout.item_group_member_1, parent, false)
                )
            2 ->
                ViewHolder2(
                    LayoutInflater.from(context!!).inflate(R.layout.item_group_member_2, parent, false)
                )
            else ->
                ViewHolder1(
                    LayoutInflater.from(context!!).inflate(R.layout.item_group_member_1, parent, false)
                )
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is ViewHolder2) {
            context?.let {
                Glide.with(it)
                    .load(item.avatar)
                    .apply(mOptionAvatar)
                    .into(holder.imgAvatar)
            }
            holder.txtName.text = item.name
            holder.txtRole.text = when (item.role) {
                GroupMember.Role.OWNER -> "群主"
                GroupMember.Role.MEMBER -> "成员"
            }
            // Holders are recycled, so the listener added on an earlier bind is kept in the tag
            // and removed here; without this, every rebind would stack another listener on the
            // same row.
            if (holder.swipeLayout.tag is SimpleSwipeListener) {
                holder.swipeLayout.removeSwipeListener(holder.swipeLayout.tag as SimpleSwipeListener)
            }
            val swipeListener = object : SimpleSwipeListener() {
                override fun onOpen(layout: SwipeLayout?) {
                    layout?.let {
                        // For example, with row A open, opening row B closes A and records B, so
                        // at most one row stays open.
                        if (mOpenedSwipeLayout != null && mOpenedSwipeLayout != it) {
                            mOpenedSwipeLayout!!.close()
                        }
                        mOpenedSwipeLayout = it
                    }

                }

            }
            holder.swipeLayout.addSwipeListener(swipeListener)
            holder.swipeLayout.tag = swipeListener

            holder.txtDelete.setOnClickListener {
                context?.let { c ->
                    if (mDeleteDialog == null) {
                        mDeleteDialog = AlertDialog.Builder(c)
                            .setTitle("提示")
                            .setMessage("确定要将该成员移出群聊吗？")
                            .setNegativeButton("取消") { _, _ ->
                                mOpenedSwipeLayout?.let {
                                    (it as SwipeLayout).close()
                                }
                            }
                            .create()


                    }
                    // The positive button is replaced on every tap so that it deletes this row's
                    // item; tapping delete on member X and then on member Y deletes only Y on
                    // confirm.
                    mDeleteDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { _, _ ->
                        onDeleteClick(item)
                    }
                    mDeleteDialog!!.show()

                }

            }
            // The chat tap is bound to the inner constraintLayout because the row's root is the
            // SwipeLayout.
            holder.constraintLayout.setOnClickListener {
                goToChat(item)
            }
        } else if (holder is ViewHolder1) {
            context?.let {
                Glide.with(it)
                    .load(item.avatar)
                    .apply(mOptionAvatar)
                    .into(holder.imgAvatar)
            }
            holder.txtName.text = item.name
            holder.txtRole.text = when (item.role) {
                GroupMember.Role.OWNER -> "群主"
                GroupMember.Role.MEMBER -> "成员"
            }
            holder.itemView.setOnClickListener {
                goToChat(item)
            }
        }


    }


    /**
     * The class is open so that ViewHolder2 can reuse the avatar, name and role views;
     * onBindViewHolder tests for ViewHolder2 first because every ViewHolder2 is also a
     * ViewHolder1.
     */
    open class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgAvatar: CircleImageView = itemView.imgAvatar
        val txtName: TextView = itemView.txtName
        val txtRole: TextView = itemView.txtRole
    }

    class ViewHolder2(itemView: View) : ViewHolder1(itemView) {
        val txtDelete: TextView = itemView.txtDelete
        val constraintLayout: ConstraintLayout = itemView.constraintLayout
        /**
         * The root of item_group_member_2 is cast to SwipeLayout; any other root type throws a
         * ClassCastException here.
         */
        val swipeLayout = itemView as SwipeLayout
    }

}
