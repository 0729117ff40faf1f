/*
 * Shows a paged news feed for one star inside a scrollable container. initExtraView reads the star
 * id from the arguments and the user id from the default SharedPreferences, turns off
 * pull-to-refresh and nested scrolling, observes the view model's LiveData, and registers a local
 * broadcast receiver. getExtraData starts loading through refresh, and searchForMore asks for
 * pages of 10. Successful responses are converted to News items on an AsyncTask and replace or
 * extend the list, while a failed first page clears it. The receiver updates the read count of the
 * item last tapped in the adapter, and it is unregistered in onDestroy.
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
import com.caldalix.eentertainment.data.net.GetStarNewsModel
import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.viewmodel.StarNewsFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

/**
 * ScrollableContainer lets the hosting scrollable layout obtain the inner list through
 * getScrollableView.
 */
class StarNewsFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {
    
    override fun initExtraView() {
        arguments?.let {
            // Bundle.getInt returns 0 when STAR_ID is absent, so a missing argument queries star
            // 0.
            mStarId = it.getInt("STAR_ID")
        }
        // Falls back to 0 when no PK_USER_ID has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // With pull-to-refresh off, loading happens only through refresh and searchForMore.
        mSrl1.setEnableRefresh(false)
        mRecyclerView1.isNestedScrollingEnabled = false
        mViewModel = ViewModelProviders
                .of(this)
                .get(StarNewsFragmentViewModel::class.java)
        // The zero arguments here only obtain the LiveData to observe. Real page requests go
        // through searchForMore.
        mViewModel.getNews(false, 0, 0, 0, 0, 0, 0).observe(this, object : Observer<GetStarNewsResponse> {
            override fun onChanged(response: GetStarNewsResponse?) {
                stopRefreshing()
                response?.also { it ->
                    if (it.success) {
                        mPageController.totalPages = it.totalPage
                        it.data?.let { models ->
                            // Converts the network models into list items off the main thread
                            @Suppress("StaticFieldLeak")
                            object : AsyncTask<List<GetStarNewsModel>, Void, List<News>>() {
                                override fun doInBackground(vararg p0: List<GetStarNewsModel>?): List<News> {
                                    val stars = mutableListOf<News>()
                                    p0[0]?.forEach {
                                        it?.let { model ->
                                            stars.add(News(if (model.contentType != 2) 1 else 2,
                                                    model.contentId,
                                                    "${model.hp}",
                                                    model.title ?: "",
                                                    model.summary ?: "",
                                                    model.hits,
                                                    0,
                                                    model.createTime ?: "",
                                                    "0:00",
                                                    0,
                                                    model.author ?: "",
                                                    model.isShowForVip == 0,
                                                    model.videoUrl ?: "",
                                                    model.isLike,
                                                    model.likes))
                                        }
                                    }
                                    return stars
                                }
            
                                override fun onPostExecute(stars: List<News>?) {
                                    stars?.let { its ->
                                        if (mPageController.isFirstPage) {
                                            mList.clear()
                                            mList.addAll(its)
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else if (!its.isEmpty()) {
                                            val oldSize = mList.size
                                            mList.addAll(its)
                                            mAdapter.notifyItemRangeInserted(oldSize, its.size)
                                        }
                                    }
                                }
                            }.execute(models)
                        }
                    } else if (mPageController.isFirstPage) {
                        mList.clear()
                        displayContent()
                        mAdapter.notifyDataSetChanged()
                    }
                }
    
            }
        })
        // The receiver is registered here and unregistered in onDestroy, which relies on mReceiver
        // having been set here first.
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_READ_NEWS")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }
    
    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list
    
    private lateinit var mAdapter: NewsAdapter2
    override fun setLayoutManagerAndAdapter() {
        mAdapter = NewsAdapter2(mList,
                resources.displayMetrics.widthPixels,
                {
                    // Remembers the news item the adapter reports, so the receiver can match later
                    // broadcasts against it.
                    this@StarNewsFragment.mTargetNews = it
                })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }
    
    private var mStarId: Int = 0
    private var mUserId: Int = 0
    override fun getExtraData() {
        // Loading starts with refresh from the base class rather than by calling searchForMore
        // directly.
        refresh()
    }
    
    override fun searchForMore() {
        // Passes the star id, the literal 1, the current page, a page size of 10, the user id and
        // the literal 0.
        mViewModel.getNews(true, mStarId, 1, mPageController.currentPage, 10, mUserId, 0)
    }
    
    private var mTargetNews: News? = null
    private lateinit var mViewModel: StarNewsFragmentViewModel
    override fun getScrollableView(): RecyclerView = mRecyclerView1
    
    private lateinit var mReceiver: MyReceiver
    
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    mTargetNews?.let {
                        // Only the last remembered item is updated; broadcasts for other ids are
                        // ignored. If IK_NEWS_ID is 42 and mTargetNews.id is 42, read becomes the
                        // IK_NEWS_HIT value, and it becomes 0 if that extra is absent.
                        if (intent.getIntExtra("IK_NEWS_ID", 0) == it.id) {
                            it.read = intent.getIntExtra("IK_NEWS_HIT", 0)
                            // indexOf finds the item by equality in the current list to refresh
                            // just that row.
                            mAdapter.notifyItemChanged(mList.indexOf(it))
                        }
                    }
                }
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops the receiver from being called after the fragment is destroyed.
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mReceiver)
    }
}
