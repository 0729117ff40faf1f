/*
 * Shows a paged list of news items for one star, as an inner scrollable panel. initExtraView reads
 * the star id and the stored user id, then observes the LiveData returned by the view model.
 * searchForMore asks for each page, and the observer renders whatever response arrives. Response
 * models are turned into News objects on an AsyncTask, then either replace the list (first page)
 * or are appended to it. mList is shared with the adapter, so each change to it is followed by the
 * matching adapter notification.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetStarNewsModel
import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.viewmodel.StarHomepageFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class StarHomepageFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {
    private lateinit var mViewModel: StarHomepageFragmentViewModel

    private lateinit var mAdapter: NewsAdapter2

    /**
     * Filled from the "STAR_ID" fragment argument; stays 0 when no arguments were passed.
     */
    private var mStarId = 0

    private var mUserId = 0

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    override fun initExtraView() {
        arguments?.let {
            mStarId = it.getInt("STAR_ID")
        }
        // Falls back to 0 when no user id has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // Pull-to-refresh is switched off, so data is only loaded through getExtraData and paging.
        mSrl1.setEnableRefresh(false)
        // The outer scrollable container drives scrolling through getScrollableView, so the list
        // does not take part in nested scrolling itself.
        mRecyclerView1.isNestedScrollingEnabled = false

        mViewModel = ViewModelProviders.of(this).get(StarHomepageFragmentViewModel::class.java).apply {
            getNews(false, 0, 0, 0, 0, 0, 0).observe(this@StarHomepageFragment, object : Observer<GetStarNewsResponse?> {
                override fun onChanged(t: GetStarNewsResponse?) {
                    stopRefreshing()
                    t?.also {

                        if (it.success) {

                            // The total page count is stored before the async conversion, so the
                            // page controller's limit is already updated when the rows arrive.
                            mPageController.totalPages = it.totalPage
                            it.data?.let { data ->

                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetStarNewsModel?>?, Void, List<News>>() {
                                    // Null models are skipped. contentType 2 maps to 2 and any
                                    // other value maps to 1, so a contentType of 3 becomes 1.
                                    // isShowForVip == 0 becomes true. Missing strings become "",
                                    // and the other arguments are fixed constants.
                                    override fun doInBackground(vararg p0: List<GetStarNewsModel?>?): List<News> {
                                        val newsList = ArrayList<News>()
                                        p0[0]?.forEach { model ->
                                            model?.let { newsModel ->
                                                newsList.add(
                                                    News(
                                                        if (newsModel.contentType != 2) 1 else 2,
                                                        newsModel.contentId,
                                                        newsModel.hp.toString(),
                                                        newsModel.title ?: "",
                                                        newsModel.summary ?: "",
                                                        newsModel.hits,
                                                        0,
                                                        newsModel.createTime ?: "",
                                                        "0:00",
                                                        0,
                                                        newsModel.author ?: "",
                                                        newsModel.isShowForVip == 0,
                                                        newsModel.videoUrl ?: "",
                                                        newsModel.isLike,
                                                        newsModel.likes
                                                    )
                                                )
                                            }
                                        }
                                        return newsList
                                    }

                                    // The first page replaces the whole list. Later pages are
                                    // appended, and only the inserted range is announced.
                                    override fun onPostExecute(result: List<News>?) {
                                        result?.let { newsList ->
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(newsList)
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else {
                                                if (newsList.isNotEmpty()) {
                                                    // The size is read before addAll, so it is the index
                                                    // of the first new row. With 10 rows and 10 new
                                                    // ones, the range is start 10, count 10.
                                                    val start = mList.size
                                                    mList.addAll(newsList)
                                                    mAdapter.notifyItemRangeInserted(
                                                        start,
                                                        newsList.size
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }.execute(data)
                            }
                        } else {
                            // A failed first page empties the list and still shows the content
                            // area. A failed later page leaves the rows already loaded untouched.
                            if (mPageController.isFirstPage) {
                                mList.clear()
                                displayContent()
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            })
        }
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter is built on mList itself, so every change made to mList in the observer must
        // be followed by a notify call.
        mAdapter = NewsAdapter2(
            mList,
            resources.displayMetrics.widthPixels,
            {
            }
        )
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // Loading the initial data goes through the base class's refresh.
        refresh()
    }

    override fun searchForMore() {
        // Requests the controller's current page with a page size of 10, for this star and user.
        // The return value is ignored; rows reach the screen only through the observer registered
        // in initExtraView.
        mViewModel.getNews(
            true,
            mStarId,
            0,
            mPageController.currentPage,
            10,
            mUserId,
            0
        )
    }

    /**
     * Lets the enclosing scrollable layout know which view to check when it decides whether the
     * inner list is scrolled.
     */
    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }
}
