/*
 * Shows, as a paged list, the posts a given fan has published, for use inside a ScrollableHelper
 * container. initExtraView reads the fan id and the signed-in user id and calls getNews with false
 * and zeros. It observes the value returned, and each delivered result is mapped to News items on
 * a background AsyncTask. It also registers a local broadcast receiver that updates the read count
 * of one post. The adapter's item callback sets mTargetNews, and the receiver only touches that
 * item. The receiver stays registered until onDestroy.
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
import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetUserHomePageNewsModel
import com.caldalix.eentertainment.data.viewmodel.FanNewsFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

/**
 * 用户个人中心需要展示的用户发表的动态
 */
class FanNewsFragment: RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {

    private lateinit var mAdapter: NewsAdapter2

    /**
     * Read from the "FAN_ID" argument; stays 0 when there are no arguments.
     */
    private var mFanId = 0
    /**
     * Stored under "PK_USER_ID" in the default shared preferences, 0 when absent; sent with every
     * page request.
     */
    private var mUserId = 0
    /**
     * Set by the callback passed to NewsAdapter2 and replaced on each callback; the broadcast
     * receiver can only change this item.
     */
    private var mTargetNews: News? = null

    private lateinit var mReceiver: MyReceiver

    private lateinit var mViewModel: FanNewsFragmentViewModel

    override fun initExtraView() {
        arguments?.also {
            mFanId = it.getInt("FAN_ID")
        }
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // Pull-to-refresh is turned off and nested scrolling is disabled on the list, so new data
        // comes only from refresh() in getExtraData and from paging.
        mSrl1?.setEnableRefresh(false)
        mRecyclerView1?.isNestedScrollingEnabled = false
        mViewModel = ViewModelProviders.of(this).get(FanNewsFragmentViewModel::class.java).apply {
            // stopRefreshing runs for every delivered value, including null or failed results,
            // before the success check.
            getNews(false,0,0,0,0,0).observe(this@FanNewsFragment, Observer {
                stopRefreshing()
                if (it != null) {
                    if (it.success) {
                        // The page count is stored from each successful response before its rows
                        // are converted.
                        mPageController.totalPages = it.totalPage
                        it.data?.also {
                            @Suppress("StaticFieldLeak")
                            object : AsyncTask<List<GetUserHomePageNewsModel>, Void, List<News>>() {

                                override fun doInBackground(vararg body: List<GetUserHomePageNewsModel>): List<News> {
                                    val data = ArrayList<News>()
                                    val body0 = body[0]
                                    body0?.forEach {
                                        it?.also {
                                            // A contentType of 2 stays 2, and every other value
                                            // becomes 1. isFree is true only when isShowForVip is
                                            // 0. Null strings become "". favorite, play and
                                            // duration are fixed values.
                                            data.add(
                                                News(
                                                    layoutId = if (it.contentType == 2) 2 else 1,
                                                    id = it.contentId,
                                                    img = it.hp.toString(),
                                                    title = it.title ?: "",
                                                    summary = it.summary ?: "",
                                                    read = it.hits,
                                                    favorite = 0,
                                                    time = it.createTime ?: "",
                                                    duration = "0:00",
                                                    play = 0,
                                                    author = it.author ?: "",
                                                    isFree = it.isShowForVip == 0,
                                                    videoUrl = it.videoUrl ?: "",
                                                    isLike = it.isLike,
                                                    likeCount = it.likes
                                                )
                                            )
                                        }
                                    }
                                    return data
                                }

                                override fun onPostExecute(result: List<News>?) {
                                    result?.also {
                                        // A first page replaces mList. A later non-empty page is
                                        // appended: with 10 posts shown and 10 new, start is 10
                                        // and positions 10 to 19 are inserted. An empty later page
                                        // leaves the list untouched.
                                        if (mPageController.isFirstPage){
                                            mList.clear()
                                            mList.addAll(result)
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else{
                                            if (result.isNotEmpty()) {
                                                val start = mList.size
                                                mList.addAll(result)
                                                mAdapter.notifyItemRangeInserted(start, result.size)
                                            }
                                        }
                                    }
                                }
                            }.execute(it)
                        }
                    }
                }
            })

            // Registered inside initExtraView and paired with the unregister in onDestroy.
            // Broadcasts are only handled while the fragment exists.
            mReceiver = MyReceiver()
            val filter = IntentFilter().apply {
                addAction("com.caldalix.eentertainment.ON_READ_NEWS")
            }
            LocalBroadcastManager.getInstance(mContext).run {
                registerReceiver(mReceiver, filter)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = NewsAdapter2(mList, resources.displayMetrics.widthPixels) {
            mTargetNews = it
        }
        mRecyclerView1?.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1?.adapter = mAdapter
    }

    override fun getExtraData() {
        // Delegates the first load to the base class's refresh().
        refresh()
    }

    override fun searchForMore() {
        // Passes the fan id, the current user id, a fixed 1, the page controller's current page
        // and a page size of 10.
        mViewModel.getNews(true, mFanId, mUserId, 1,mPageController.currentPage, 10)
    }

    /**
     * Gives the enclosing scrollable layout the RecyclerView, so it can tell whether the list can
     * scroll.
     */
    override fun getScrollableView() = mRecyclerView1

    override fun onDestroy() {
        super.onDestroy()
        // Without this call the LocalBroadcastManager would keep a reference to the receiver, and
        // through it to this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    mTargetNews?.also { news ->
                        if (intent != null && intent.getIntExtra("IK_NEWS_ID", 0) == news.id) {
                            // The read count is overwritten with the broadcast value (0 if
                            // absent), and only that item's row is redrawn, at its index in mList.
                            news.read = intent.getIntExtra("IK_NEWS_HIT", 0)
                            mAdapter.notifyItemChanged(mList.indexOf(news))
                        }
                    }
                }
            }
        }
    }
}
