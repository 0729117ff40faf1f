/*
 * Shows a paged news list in a RecyclerView and hands that list to an outer scrollable layout
 * through getScrollableView. initExtraView observes the view model's news LiveData, converts each
 * successful response to News items on a background AsyncTask, and then replaces or extends mList
 * depending on whether the page controller is on its first page. searchForMore asks for pages and
 * getExtraData starts by calling refresh. A local broadcast receiver, registered in initExtraView
 * and removed in onDestroy, either reloads the list or updates the read count of the item the
 * adapter last reported.
 */
package com.caldalix.eentertainment.ui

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
import android.annotation.SuppressLint

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.viewmodel.NewsFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

/**
 * A simple [Fragment] subclass.
 */
@SuppressLint("StaticFieldLeak")
class NewsFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {

    companion object {
        private const val TAG = "NewsFragment"
    }

    private lateinit var mViewModel: NewsFragmentViewModel
    private lateinit var mReceiver: MyReceiver
    private lateinit var mAdapter: NewsAdapter2
    /**
     * Holds the last item passed back by the adapter's callback. An ON_READ_NEWS broadcast can
     * update only this item, and it stays null until the adapter reports one.
     */
    private var mTargetNews: News? = null

    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    override fun initExtraView() {
        // Pull-to-refresh is off, so reloads come only from the refresh() calls in getExtraData
        // and the REFRESH_MEDIA broadcast.
        mSrl1.setEnableRefresh(false)
        // Nested scrolling is off so that the outer container, which gets this list from
        // getScrollableView, does the scrolling.
        mRecyclerView1.isNestedScrollingEnabled = false
        mViewModel = ViewModelProviders.of(this).get(NewsFragmentViewModel::class.java)
        // 异步获取服务器端返回的数据
        mViewModel.getNews(false, 0, 0, 0, 0).observe(this, Observer {
            stopRefreshing()  // 停止刷新
            // A null or failed response only stops the refresh indicator and leaves the list and
            // page count unchanged.
            if (it != null && it.success) {
                // 设置最大页数
                mPageController.totalPages = it.totalPage

                val news = it.data
                news?.let {
                    // The conversion runs off the main thread. onPostExecute then changes mList
                    // and mAdapter back on the main thread.
                    object : AsyncTask<List<GetCommoncontentListModel>?, Void, List<News>>() {
                        override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<News> {
                            val items = ArrayList<News>()
                            // Only the first vararg is read, and null models are skipped, so the
                            // result can be shorter than the response list.
                            p0?.get(0)?.let { models ->
                                for (model in models) {
                                    model?.let {
                                        // Null text fields become empty strings, and the duration
                                        // is always "0:00". The type is 2 only when contentType is
                                        // 2, so contentType 0 or 3 gives 1. An isShowForVip of 0
                                        // becomes true.
                                        items.add(News(
                                                if (it.contentType !=2) 1 else 2,  // 如果是广告，则图标为“广告”，否则为“新闻”
                                                it.contentId,
                                                it.hp.toString(),
                                                it.title ?: "",
                                                it.summary ?: "",
                                                it.hits,
                                                it.count,
                                                it.createTime ?: "",
                                                "0:00",
                                                0,
                                                it.author ?: "",
                                                it.isShowForVip == 0,
                                                it.videoUrl ?: "",
                                                it.isLike,
                                                it.likes
                                        ))
                                    }
                                }
                            }
                            return items
                        }

                        override fun onPostExecute(result: List<News>?) {
                            result?.let {
                                // On the first page the whole list is replaced and redrawn, even
                                // when the new page is empty.
                                if (mPageController.isFirstPage()) {
                                    mList.clear()
                                    mList.addAll(it)  // 将新列表中的数据添加到旧列表中
                                    mAdapter.notifyDataSetChanged()  // 通知适配器刷新数据
                                } else {
                                    if (it.isNotEmpty()) {
                                        // For example, with 10 items shown and a 10-item page,
                                        // rows 10 to 19 are reported as inserted. An empty later
                                        // page changes nothing.
                                        val lastIndex = mList.size
                                        mList.addAll(it)
                                        mAdapter.notifyItemRangeInserted(lastIndex, it.size)
                                    }
                                }
                            }

                        }
                    }.execute(news)
                }

            }
        })

        mReceiver = MyReceiver()  // 创建广播接收器
        // 创建Intent过滤器
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.REFRESH_MEDIA")
        filter.addAction("com.caldalix.eentertainment.ON_READ_NEWS")
        // onDestroy unregisters this receiver and relies on this method having run, because
        // reading an uninitialized lateinit mReceiver throws.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)  // 使用LocalBroadcast，避免其它App截获
    }

    override fun setLayoutManagerAndAdapter() {
        // 获取屏幕宽度
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels
        // 记录适配器回传的目标新闻
        val onVisibilityImportantlyChangedCallback: (News) -> Unit = {
            mTargetNews = it
        }
        // mAdapter must exist before any response or broadcast arrives, since onPostExecute and
        // the receiver both call it. The adapter is given mList itself, which onPostExecute
        // changes before notifying it.
        mAdapter = NewsAdapter2(mList, width, onVisibilityImportantlyChangedCallback)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // If no user id is stored, 0 is used. Each request sends the fixed values 1 and 10 along
        // with the controller's current page.
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        mViewModel.getNews(true, 1, mPageController.currentPage, 10, userId)
    }

    override fun getScrollableView(): RecyclerView = mRecyclerView1

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)  // 注销广播接收器
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(p0: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.REFRESH_MEDIA" -> {
                    // 刷新媒体
                    refresh()  // 刷新数据
                }
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    // 设置新闻点击数
                    mTargetNews?.let {
                        // The read count is set to IK_NEWS_HIT (default 0) only when the
                        // broadcast's IK_NEWS_ID matches the tracked item's id. Only that item's
                        // row is then redrawn.
                        intent?.getIntExtra("IK_NEWS_ID", 0)?.let { newsId ->
                            if (newsId == it.id) {  // 新闻编号相同
                                val newsHit = intent.getIntExtra("IK_NEWS_HIT", 0)
                                it.read = newsHit
                                mAdapter.notifyItemChanged(mList.indexOf(it))  // 通知适配器刷新指定位置的数据
                            }
                        }
                    }

                }
            }
        }
    }

}
