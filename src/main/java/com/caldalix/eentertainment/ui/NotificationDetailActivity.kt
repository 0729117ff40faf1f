/*
 * Shows one notification's sender name, avatar and content, and records the notification as read.
 * initData takes the notification id from the launching intent and the user id from default shared
 * preferences, then observes the detail and read-notification LiveData. initViews sends both
 * requests with those ids, and it relies on initData having run first because mViewModel is
 * lateinit. When the read request succeeds, the result is announced with two local broadcasts.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.NotificationDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR

import de.hdodenhof.circleimageview.CircleImageView

class NotificationDetailActivity : SimpleBaseActivity() {

    companion object {
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
    }

    private var mNotificationId = 0
    private var mUserId = 0

    private lateinit var mViewModel: NotificationDetailActivityViewModel

    override fun initData() {
        // Both ids fall back to 0 when missing and are passed unchanged to the requests in
        // initViews.
        mNotificationId = intent.getIntExtra(NOTIFICATION_ID, 0)
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(NotificationDetailActivityViewModel::class.java)

        // 异步网络请求：通知详情信息
        mViewModel.getDetail(false, 0, 0).observe(this, Observer {
            if (it != null && it.success) {
                val data = it.data
                data?.let {
                    // The sender's real name becomes the toolbar title. If that title view is
                    // null, this step is skipped.
                    mTvToolbarTitle?.text = data.realname
                    val imgAvatar = findViewById<CircleImageView>(R.id.imgAvatar)
                    Glide.with(this).load(data.userUrl).apply(GLIDE_OPTIONS_AVATAR).into(imgAvatar)
                    val txtContent = findViewById<TextView>(R.id.txtContent)
                    txtContent.text = data.content
                }
            }
        })

        // 异步网络请求：阅读消息通知
        mViewModel.readNotification(false, 0, 0).observe(this, Observer {
            if (it != null && it.success) {
                // 发出广播，通知【消息通知】列表页面，将未读置成已读
                Intent("com.caldalix.eentertainment.ON_READ_NOTIFICATION").apply {
                    putExtra("IK_NOTIFICATION_ID", mNotificationId)
                }.let {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(it)
                }
                // 发出广播，通知【个人中心】页面，刷新提示小圆点
                Intent("com.caldalix.eentertainment.ON_READ_NOTIFICATION_FOR_PERSONAL_CENTER").apply {
                    putExtra("IK_HAS_NEW_NOTIFICATION", it.count > 0)
                }.let {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(it)
                }
            }
        })
    }

    override fun initViews() {
        mViewModel.getDetail(true, mUserId, mNotificationId)
        // 阅读通知：添加阅读消息记录
        mViewModel.readNotification(true, mUserId, mNotificationId)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_notification_detail
}
