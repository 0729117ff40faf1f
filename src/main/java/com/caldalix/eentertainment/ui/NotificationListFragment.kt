/*
 * Shows the signed-in user's notifications in a paged, pull-to-refresh list. Users can open a
 * notification by its type or delete it. initExtraView subscribes to the view model's
 * notification, delete and topic results and registers a local broadcast receiver.
 * setLayoutManagerAndAdapter wires the row callbacks that send requests back through that view
 * model. Incoming pages are converted off the main thread, then replace the list on the first page
 * or are appended to it on later pages. Two fields remember which row a pending delete or open
 * refers to, so the later result can be applied to that row.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.annotation.SuppressLint
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Notification
import com.caldalix.eentertainment.data.adapter.NotificationAdapter
import com.caldalix.eentertainment.data.net.GetNotificationsListModel
import com.caldalix.eentertainment.data.viewmodel.NotificationListFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

class NotificationListFragment : RefreshPagingBaseFragment<Notification>() {

    private var mUserId: Int = 0
    private lateinit var mAdapter: NotificationAdapter
    private lateinit var mViewModel: NotificationListFragmentViewModel
    /**
     * Row whose delete request is in flight; the delete observer removes this exact object from
     * mList.
     */
    private var mDeleteNotification: Notification? = null
    /**
     * Last opened row; read by the topic observer for its id and by the receiver to clear its
     * unread flag.
     */
    private var mDetailNotification: Notification? = null

    private val mReceiver = MyReceiver()

    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    override fun initExtraView() {
        val viewModel =
            ViewModelProviders.of(this).get(NotificationListFragmentViewModel::class.java)
        viewModel.getNotification(false, 0, 0, 0).observe(this, Observer { response ->
            stopRefreshing()
            if (response != null && response.success) {
                // Stored before the data check so the pager learns the page count even when a page
                // comes back empty.
                mPageController.totalPages = response.totalPage
                // A null page clears the list only on the first page; a null later page leaves
                // existing rows untouched.
                if (response.data == null) {
                    if (mPageController.isFirstPage) {
                        mList.clear()
                        displayContent()
                        mAdapter.notifyDataSetChanged()
                    }
                } else {
                    response.data?.run {
                        @SuppressLint("StaticFieldLeak")
                        val task = object : AsyncTask<List<GetNotificationsListModel>, Void, List<Notification>>() {
                            override fun doInBackground(vararg values: List<GetNotificationsListModel>?): List<Notification> {
                                val list = mutableListOf<Notification>()
                                // Null entries are dropped and null text fields become empty
                                // strings, so every row built here has non-null text.
                                values[0]?.forEach {
                                    if (it != null) {
                                        val userUrl = it.userUrl ?: ""
                                        val realname = it.realname ?: ""
                                        val content = it.content ?: ""
                                        // Only status 1 marks a row as unread; any other status
                                        // counts as read.
                                        val isNew = it.status == 1
                                        val id = it.id
                                        val articleId = it.dataId
                                        // For example, types 1 and 4 give NORMAL, 2 gives NEWS,
                                        // and 3 or any unlisted value falls through to TOPIC.
                                        val type = when (it.type) {
                                            1, 4 -> Notification.Type.NORMAL
                                            2 -> Notification.Type.NEWS
                                            else -> Notification.Type.TOPIC
                                        }
                                        list.add(Notification(userUrl, realname, content, isNew, id, articleId, type))
                                    }
                                }
                                return list
                            }

                            override fun onPostExecute(result: List<Notification>?) {
                                result?.run {
                                    // The first page replaces the whole list, so a refresh never
                                    // keeps stale rows.
                                    if (mPageController.isFirstPage) {
                                        mList.clear()
                                        mList.addAll(this)
                                        displayContent()
                                        mAdapter.notifyDataSetChanged()
                                    } else {
                                        if (isNotEmpty()) {
                                            // With 10 rows shown and 10 arriving, the range
                                            // inserted starts at position 10 with count 10.
                                            val size = mList.size
                                            mList.addAll(this)
                                            mAdapter.notifyItemRangeInserted(size, this.size)
                                        }
                                    }
                                }
                            }
                        }

                        task.execute(this)
                    }

                }
            }
        })
        viewModel.deleteNotification(false, 0, 0).observe(this, Observer { response ->
            LatteLoader.stopLoading()
            if (response != null) {
                showToast(mContext, response.msg ?: "")
                if (response.success) {
                    mDeleteNotification?.run {
                        // The position must be read before removal, because afterwards indexOf can
                        // no longer find the row.
                        val index = mList.indexOf(this)
                        mList.remove(this)
                        mAdapter.notifyItemRemoved(index)
                    }
                    // Fired only on success, so other listeners in the app react only to deletions
                    // that actually happened.
                    LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(Intent("com.caldalix.eentertainment.ON_NOTIFICATION_DELETE"))
                }
            }
        })
        viewModel.getTopic(false, 0, 0).observe(this, Observer { data ->
            LatteLoader.stopLoading()
            if (data == null) return@Observer
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("MAIN_TOPIC", data)
            // Depends on the click handler having set mDetailNotification before it requested the
            // topic.
            intent.putExtra("NOTIFICATION_ID", mDetailNotification!!.id)
            startActivity(intent)
        })
        mViewModel = viewModel
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_READ_NOTIFICATION")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The first callback opens a row and the second deletes it; both record the row first so
        // later results can find it.
        mAdapter = NotificationAdapter(mList, { notification ->
            //阅读通知
            mDetailNotification = notification
            when (notification.type) {
                Notification.Type.NEWS -> {
                    val intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("CONTENT_ID", notification.articleId)
                    intent.putExtra("IS_FREE", true)
                    intent.putExtra("NOTIFICATION_ID", notification.id)
                    startActivity(intent)
                }
                // The topic is fetched first, and the detail screen is started later by the
                // getTopic observer.
                Notification.Type.TOPIC -> {
                    LatteLoader.showLoading(mContext)
                    mViewModel.getTopic(true, notification.articleId, mUserId)
                }
                Notification.Type.NORMAL -> {
                    val intent = Intent(context, NotificationDetailActivity::class.java)
                    intent.putExtra("NOTIFICATION_ID", notification.id)
                    startActivity(intent)
                }
                else -> {}
            }
        }, { notification ->
            //删除指定通知
            mDeleteNotification = notification
            LatteLoader.showLoading(mContext)
            mViewModel.deleteNotification(true, mUserId, notification.id)
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // Falls back to 0 when no user id has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
    }

    override fun searchForMore() {
        // Requests the pager's current page with a page size of 10.
        mViewModel.getNotification(true, mUserId, mPageController.currentPage, 10)
    }

     override fun onDestroy() {
        super.onDestroy()
         LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    //阅读消息后更新UI
    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(p0: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_READ_NOTIFICATION" -> {
                    val id = intent.getIntExtra("IK_NOTIFICATION_ID", 0)
                    val notification = mDetailNotification
                    // Only a read event for the row opened last updates the UI; ids of other rows
                    // are ignored.
                    if (notification != null && id == notification.id) {
                        notification.isNew = false
                        mAdapter.notifyItemChanged(mList.indexOf(notification))
                    }
                }
            }
        }
    }

}
