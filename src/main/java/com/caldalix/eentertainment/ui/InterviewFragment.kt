/*
 * Shows a paged list of news items. The list comes from a view model's LiveData, which is observed
 * once in initExtraView. Each response is converted to News objects on an AsyncTask, which then
 * replaces or extends the shared mList and notifies mAdapter. searchForMore asks the view model
 * for the current page but ignores the value it returns. A local broadcast receiver, registered in
 * initExtraView and unregistered in onDestroy, either reloads the list or updates the read count
 * of the item the user last tapped.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.viewmodel.InterviewFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class InterviewFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {

    private lateinit var mAdapter: NewsAdapter2
    private lateinit var mReceiver: MyReceiver
    private lateinit var mViewModel: InterviewFragmentViewModel
    /**
     * Set by the adapter's callback in setLayoutManagerAndAdapter. An ON_READ_NEWS broadcast
     * updates only this item.
     */
    private var mTargetNews: News? = null

    override fun initExtraView() {
        // Swipe-to-refresh is turned off, so reloads come from getExtraData or the REFRESH_MEDIA
        // broadcast.
        mSrl1.setEnableRefresh(false)
        // The RecyclerView is handed to the outer scrollable layout through getScrollableView, so
        // its own nested scrolling is disabled.
        mRecyclerView1.isNestedScrollingEnabled = false
        mViewModel = ViewModelProviders.of(this).get(InterviewFragmentViewModel::class.java)
        mViewModel.getNews(false, 0, 0, 0, 0).observe(this, object : Observer<GetCommoncontentListResponse> {
            override fun onChanged(response: GetCommoncontentListResponse?) {
                stopRefreshing()
                if (response != null && response.success) {
                    // The total page count is stored before conversion starts, and the paging
                    // state is read again later in onPostExecute.
                    mPageController.setTotalPages(response.totalPage)
                    val data = response.data
                    if (data != null) {
                        @SuppressLint("StaticFieldLeak")
                        val task = object : AsyncTask<List<GetCommoncontentListModel>, Void, List<News>>() {
                            override fun doInBackground(vararg t: List<GetCommoncontentListModel>?): List<News>? {
                                val newsList = ArrayList<News>()
                                t[0]?.forEach {
                                    if (it != null) {
                                        // A contentType of 2 becomes type 2 and every other value
                                        // becomes 1, so contentType 3 gives type 1. Null strings
                                        // become "". An isShowForVip value of 0 gives true.
                                        newsList.add(News(
                                                if (it.contentType != 2) 1 else 2,
                                                it.contentId, it.hp.toString(), it.title ?: "",
                                                it.summary ?: "", it.hits, 0, it.createTime ?: "",
                                                "0:00", 0, it.author ?: "", it.isShowForVip == 0,
                                                it.videoUrl ?: "", it.isLike, it.likes
                                        ))
                                    }
                                }
                                return newsList
                            }

                            override fun onPostExecute(result: List<News>?) {
                                if (result != null) {
                                    // The first page replaces the whole list. A later non-empty
                                    // page is appended: with 10 items shown and 10 received,
                                    // notifyItemRangeInserted(10, 10) is called.
                                    if (mPageController.isFirstPage) {
                                        mList.clear()
                                        mList.addAll(result)
                                        mAdapter.notifyDataSetChanged()
                                    } else if (result.isNotEmpty()) {
                                        val count = mList.size
                                        mList.addAll(result)
                                        mAdapter.notifyItemRangeInserted(count, result.size)
                                    }
                                }
                            }
                        }
                        // Conversion runs off the main thread. onPostExecute runs on the main
                        // thread, where mList and mAdapter are changed.
                        task.execute(data)
                    }
                }
            }
        })
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.REFRESH_MEDIA")
        intentFilter.addAction("com.caldalix.eentertainment.ON_READ_NEWS")
        // Registration uses mContext, and onDestroy must unregister with the same manager.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    override fun setLayoutManagerAndAdapter() {
        // Each time the adapter reports an item, that item is stored as the target for later
        // read-count updates.
        mAdapter = NewsAdapter2(mList, resources.displayMetrics.widthPixels) { t -> mTargetNews = t }
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // The user id is 0 when the preference has never been saved.
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // The page number comes from mPageController. The LiveData returned by this call is not
        // observed here.
        mViewModel.getNews(true, 3
                , mPageController.currentPage, 10, userId)
    }

    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (intent == null || action == null) {
                return
            }

            when (action) {
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    val news = mTargetNews
                    // Both extras default to 0 when missing. The read count is changed only when
                    // the broadcast id matches the stored item.
                    if (news != null && intent.getIntExtra("IK_NEWS_ID", 0) == news.id) {
                        news.read = intent.getIntExtra("IK_NEWS_HIT", 0)
                        mAdapter.notifyItemChanged(mList.indexOf(news))
                    }
                }
                "com.caldalix.eentertainment.REFRESH_MEDIA" -> {
                    refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered in onDestroy, not onDestroyView, so it stays registered for
        // the fragment's whole lifetime.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
