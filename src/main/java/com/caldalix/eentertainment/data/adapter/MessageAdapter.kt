package com.caldalix.eentertainment.data.adapter

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Message
import com.caldalix.eentertainment.ui.GroupChatActivity
import com.caldalix.eentertainment.ui.SingleChatActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_GROUP
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 消息列表适配器
 */
class MessageAdapter(list: List<Message>, val onDeleteClick: (Message) -> Unit, private val onAvatarClick: (Message, ImageView) -> Unit) : CommonAdapter<Message>(list) {

    //接收加载Glide图片的配置项
    private val mAvatarOption = GLIDE_OPTIONS_AVATAR
    //接收加载Glide图片的配置项
    private val mGroupOption = GLIDE_OPTIONS_GROUP

    //抑制SetTextI18n警告
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //获取对应位置的列表项数据对象，并又一次向下转型
        val bean = list[position] as Message
        //要获取的View的子View
        val itemView = holder.itemView
        // The root view of item_message must be a SwipeLayout, or this cast throws
        // ClassCastException.
        val swipeLayout = itemView as SwipeLayout
        val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.constraintLayout)
        val imgAvatar = itemView.findViewById<CircleImageView>(R.id.imgAvatar)
        val txtName = itemView.findViewById<TextView>(R.id.txtName)
        val txtContent = itemView.findViewById<TextView>(R.id.txtContent)
        //未读条数
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        val txtTime = itemView.findViewById<TextView>(R.id.txtTime)
        val txtDelete = itemView.findViewById<TextView>(R.id.txtDelete)

        //调用Glide框架加载头像，群组与个人使用不同的配置项
        Glide.with(swipeLayout.context).load(bean.avatar).apply(if (bean.userType==Message.UserType.GROUP) mGroupOption else mAvatarOption).into(imgAvatar)
        //设置名称显示
        txtName.text = bean.name

        //消息内容展示
        when (bean.messageType) {
            //直接显示聊天内容
            "TEXT" -> txtContent.text = bean.content
            //显示图片
            "PIC_FILE" -> txtContent.text = "[图片]"
        }

        //未读消息条数//未读条数
        txtCount.visibility = if (bean.count > 0) View.VISIBLE else View.INVISIBLE

        //时间显示
        txtTime.text = bean.timestamp.toTime()
        // This runs after the count check, so the badge's final visibility depends only on isRead:
        // GONE when read, VISIBLE otherwise.
        txtCount.visibility = if (bean.isRead) View.GONE else View.VISIBLE

        //如果swipeLayout里面存放的是SimpleSwipeListener类型的对象
        if (swipeLayout.tag is SimpleSwipeListener) {
            //swipeLayout中用于添加的回调监听
            val tag = swipeLayout.tag
            //移除之前设置的那个SimpleSwipeListener对象
            swipeLayout.removeSwipeListener(tag as SimpleSwipeListener)
        }

        //SwipeLayout的回调接口，也可以使用SimpleSwipeListener
        val swipeListener = object : SimpleSwipeListener() {
            //重写onOpen方法
            override fun onOpen(layout: SwipeLayout?) {
                // A null layout is ignored and leaves the tracked open row unchanged.
                if (layout != null) {
                    //keep only one SwipeLayout item opened
                    if (mOpenedSwipeLayout != null && mOpenedSwipeLayout != layout) {
                        //关闭上一次那条项数据对象的swipeLayout，点击另一个又全部关闭滑块
                        mOpenedSwipeLayout!!.close()
                    }
                    //将正在处理的layout存入mOpenedSwipeLayout
                    mOpenedSwipeLayout = layout
                }
            }
        }
        // The old listener was removed through the tag above, so a recycled row never holds more
        // than one listener. Storing the new one in the tag lets the next bind remove it.
        swipeLayout.addSwipeListener(swipeListener)
        //将swipeListener对象存入swipeLayout的tag
        swipeLayout.tag = swipeListener

        //设置删除操作
        txtDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //如果弹框为空，则创建弹框展示
                if (mDeleteDialog == null) {
                    // The dialog is built once per adapter and reused for every row. Cancel closes
                    // whichever row is currently tracked as open.
                    mDeleteDialog = AlertDialog.Builder(swipeLayout.context)
                            .setTitle("提示")
                            .setMessage("您确定要删除该消息吗？")
                            .setNegativeButton("取消") { di, i ->
                                mOpenedSwipeLayout?.close()
                            }
                            .create()
                }

                //设置确定按钮的点击监听器
                mDeleteDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialogInterface, i -> onDeleteClick(bean) }
                // The positive button is reassigned on every click before show. Without this, the
                // reused dialog would delete the message of the row that first created it.
                mDeleteDialog!!.show()

            }
        })

        //正常进入聊天窗口
        constraintLayout.setOnClickListener (object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only SINGLE and GROUP start an activity. Other user types do nothing on click.
                when (bean.userType) {
                    //单聊
                    Message.UserType.SINGLE -> {
                        // A non-numeric id is logged and replaced with 0, so the chat still opens
                        // with friend id 0.
                        val friendId = try {
                            bean.id.toInt()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            0
                        }
                        //打开聊天窗口
                        Intent(itemView.context, SingleChatActivity::class.java)
                                .putExtra("FRIEND_ID", friendId)
                                .putExtra("FRIEND_NICKNAME", bean.name)
                                .putExtra("FRIEND_AVATAR", bean.avatar)
                                .run { itemView.context.startActivity(this) }
                    }
                    //群聊
                    Message.UserType.GROUP -> {
                        // A non-numeric id is logged and replaced with 0L, so the group chat still
                        // opens with id 0.
                        val groupId = try {
                            bean.id.toLong()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                            0L
                        }
                        //打开聊天窗口
                        Intent(itemView.context, GroupChatActivity::class.java)
                                .putExtra("GROUP_ID", groupId)
                                .putExtra("GROUP_NAME", bean.name)
                                .run { itemView.context?.startActivity(this) }
                    }
                }
            }

        })
        //点击头像，查看个人信息
        imgAvatar.setOnClickListener {
            // The ImageView is passed along with the message so the callback has the clicked view.
            onAvatarClick(bean, imgAvatar)
        }
    }

    /**
     * This layout must have a SwipeLayout root containing every id looked up in onBindViewHolder.
     */
    override fun getLayoutId() = R.layout.item_message

    //定义对象，弹出对话框
    private var mDeleteDialog: AlertDialog? = null

    //定义SwipeLayout对象
    private var mOpenedSwipeLayout: SwipeLayout? = null
}
