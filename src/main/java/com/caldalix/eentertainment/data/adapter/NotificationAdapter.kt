/*
 * Binds Notification items to swipeable rows. Each row shows an avatar loaded through Glide, a
 * name, the content and a new-mark, and it can be swiped open to reveal a delete action. All rows
 * share two pieces of adapter state: the swipe layout opened most recently, and one confirmation
 * dialog that is built lazily. Opening one row closes the row opened before it. Tapping delete
 * shows the dialog, and its confirm button passes the row's item to onDeleteClick. Tapping the
 * content area passes the item to onItemClick instead.
 */
package com.caldalix.eentertainment.data.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Notification
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.ui.adapter.CommonAdapter

import de.hdodenhof.circleimageview.CircleImageView

class NotificationAdapter(
    list: List<Notification>,
    private val onItemClick: (Notification) -> Unit,
    val onDeleteClick: (Notification) -> Unit
) : CommonAdapter<Notification>(list) {

    override fun getLayoutId(): Int {
        return R.layout.item_notification
    }

    /**
     * Shared by all rows so that opening one row can close the row opened before it. It is
     * replaced on every onOpen and is never reset to null.
     */
    private var mOpenedSwipeLayout: SwipeLayout? = null
    /**
     * Built on the first delete tap and reused after that. Its title, message and cancel action
     * are therefore fixed by that first build, including the context it was built with.
     */
    private var mDeleteDialog: AlertDialog? = null

    override fun onBindViewHolder(holder: CommonAdapter.Companion.ViewHolder, position: Int) {
        val bean = list[position]
        // The root of the item layout must be a SwipeLayout, because any other root type makes
        // this cast throw.
        val itemView = holder.itemView as SwipeLayout
        val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.constraintLayout)
        val avatar = itemView.findViewById<CircleImageView>(R.id.avatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val txtContent = itemView.findViewById<TextView>(R.id.txtContent)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        val txtDelete = itemView.findViewById<TextView>(R.id.txtDelete)

        Glide.with(itemView.context).load(bean.avatar).apply(GLIDE_OPTIONS_AVATAR).into(avatar)
        txtName.text = bean.name
        txtContent.text = bean.content
        // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
        txtCount.visibility = if (bean.isNew) View.VISIBLE else View.INVISIBLE

        // A recycled row still carries the listener of its previous binding in its tag
        if (itemView.tag is SimpleSwipeListener)
            itemView.removeSwipeListener(itemView.tag as SimpleSwipeListener)

        val swipeLayoutListener = object : SimpleSwipeListener() {
            override fun onOpen(layout: SwipeLayout?) {
                if (layout == null) {
                    return
                }

                mOpenedSwipeLayout?.let {
                    // Re-opening the row that is already recorded closes nothing, so that row
                    // stays open.
                    if (it != layout) {
                        it.close()
                    }
                }
                mOpenedSwipeLayout = layout
            }
        }

        itemView.addSwipeListener(swipeLayoutListener)
        // Stored so that the next binding of this recycled view can find this listener and remove
        // it.
        itemView.tag = swipeLayoutListener

        txtDelete.setOnClickListener {
            if (mDeleteDialog == null) {
                mDeleteDialog = AlertDialog.Builder(itemView.context)
                    .setTitle("提示")
                    .setMessage("您确定要删除该通知吗？")
                    .setNegativeButton("取消", { dialog, which ->
                        mOpenedSwipeLayout?.close()
                    })
                    .create()
            }

            mDeleteDialog?.apply {
                // The positive button is set again on every tap. This lets it capture this row's
                // bean instead of the bean of whichever row first built the dialog.
                setButton(AlertDialog.BUTTON_POSITIVE, "确定", { dialog, which ->
                    onDeleteClick(bean)
                })
            }

            mDeleteDialog?.show()
        }

        // Clicks are taken on the inner content layout, not on the SwipeLayout root.
        constraintLayout.setOnClickListener {
            onItemClick(bean)
        }
    }
}
