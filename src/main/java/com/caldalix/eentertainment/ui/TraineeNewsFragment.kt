/*
 * Shows a paged news list for one star and keeps the read count of the last tapped item in step
 * with local broadcasts. Loading works in stages: the view model's response stream is observed,
 * and a successful response sets the total page count. Its models are then mapped to News on an
 * AsyncTask, and the results replace or extend mList. Tapping an item stores it in mTargetNews. A
 * receiver registered in initExtraView updates that item's read value when an ON_READ_NEWS intent
 * names its id, and onDestroy unregisters the receiver.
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
import com.caldalix.eentertainment.data.viewmodel.TraineeNewsFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class TraineeNewsFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {
    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    private var mStarId = 0
    private var mUserId = 0
    /**
     * Only the most recently tapped item is tracked: if A and then B are tapped, a later broadcast
     * for A is ignored.
     */
    private var mTargetNews: News? = null
    private lateinit var mViewModel: TraineeNewsFragmentViewModel
    private lateinit var mAdapter: NewsAdapter2

    override fun initExtraView() {
        // Without arguments the star id stays 0; the user id below likewise defaults to 0 when no
        // preference is stored.
        arguments?.let { mStarId = it.getInt("STAR_ID") }
        mUserId = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt("PK_USER_ID", 0)
        // Swipe refresh is disabled, and nested scrolling is off so the enclosing layout drives
        // scrolling through getScrollableView.
        mSrl1.setEnableRefresh(false)
        mRecyclerView1.isNestedScrollingEnabled = false


        mViewModel = ViewModelProviders.of(this).get(TraineeNewsFragmentViewModel::class.java)
        // The returned stream is observed here; searchForMore discards the value its own getNews
        // call returns.
        mViewModel.getNews(false, 0, 0, 0, 0, 0, 0)
                .observe(this, object : Observer<GetStarNewsResponse> {
                    override fun onChanged(response: GetStarNewsResponse?) {
                        // Refreshing stops on any emission; a null or unsuccessful response
                        // changes nothing else.
                        stopRefreshing()
                        if (response != null && response.success) {
                            mPageController.totalPages = response.totalPage

                            // Map the received models to News off the main thread
                            response.data?.let {
                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetStarNewsModel>, Void, List<News>>() {
                                    override fun doInBackground(vararg params: List<GetStarNewsModel>?): List<News> {
                                        val list = mutableListOf<News>()
                                        params[0]?.let {
                                            for (model in it) {
                                                if (model != null) {
                                                    // A contentType of 2 keeps 2 and anything else maps
                                                    // to 1. Null strings become empty, isShowForVip 0
                                                    // becomes true, and the seventh, ninth and tenth
                                                    // arguments are fixed at 0, "0:00" and 0. Null
                                                    // models are dropped.
                                                    list.add(News(
                                                            if (model.contentType == 2) 2 else 1,
                                                            model.contentId,
                                                            model.hp.toString(),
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
                                        }
                                        return list
                                    }

                                    override fun onPostExecute(result: List<News>?) {
                                        result?.let {
                                            // The first page replaces mList and shows the content
                                            // with a full refresh. A later page is appended at the
                                            // old size: 10 items after 20 go to positions 20 to
                                            // 29, and an empty page is ignored.
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(it)
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else {
                                                if (!it.isEmpty()) {
                                                    val positionStart = mList.size
                                                    mList.addAll(it)
                                                    mAdapter.notifyItemRangeInserted(positionStart, it.size)
                                                }
                                            }
                                        }
                                    }
                                }.execute(it)
                            }

                        }
                    }
                })

        // A LocalBroadcastManager registration only receives broadcasts sent within this process,
        // and it lasts until onDestroy.
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_READ_NEWS")
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        broadcastManager.registerReceiver(mReceiver, filter)
    }

    override fun setLayoutManagerAndAdapter() {
        // Each tap records its item, which the receiver later compares against the broadcast news
        // id.
        mAdapter = NewsAdapter2(mList, resources.displayMetrics.widthPixels, { news ->
            mTargetNews = news
        })



        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // Same arguments as the homepage list's request except the third, which is 1 here; the
        // result comes back through the observer.
        mViewModel.getNews(true, mStarId, 1, mPageController.currentPage, 10, mUserId, 1)
    }

    private lateinit var mReceiver: MyReceiver

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    // A missing IK_NEWS_ID extra reads as 0, so such a broadcast only matches a
                    // tracked item whose id is 0.
                    mTargetNews?.let { news ->
                        if (intent.getIntExtra("IK_NEWS_ID", 0) == news.id) {
                            // A missing IK_NEWS_HIT extra sets read to 0. The row is then redrawn
                            // at the item's current index in mList.
                            news.read = intent.getIntExtra("IK_NEWS_HIT",0)
                            mAdapter.notifyItemChanged(mList.indexOf(news))
                        }
                    }
                }
            }
        }

    }

    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    override fun onDestroy() {
        super.onDestroy()
        // mReceiver is lateinit, so this depends on initExtraView having run before the fragment
        // is destroyed.
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        broadcastManager.unregisterReceiver(mReceiver)
    }

}
