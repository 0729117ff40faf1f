/*
 * Shows a star's fan-support ranking as a paged, refreshable list, built on
 * RefreshPagingBaseActivity, which supplies mList, mPageController and the list views. initData
 * reads the star id, calls getFan with false and zeros, and observes the value it returns.
 * searchForMore then asks the view model for each page. Every delivered result is turned into
 * FanAid rows on a background AsyncTask. The rows then either replace mList or are appended to it
 * on the main thread.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanAid
import com.caldalix.eentertainment.data.adapter.FanAidAdapter
import com.caldalix.eentertainment.data.net.GetStarAidModel
import com.caldalix.eentertainment.data.viewmodel.FanAidListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

/**
 * 应援排行榜
 */
class FanAidListActivity : RefreshPagingBaseActivity<FanAid>() {

    companion object {
        /**
         * Intent extra key under which the launcher passes the star id as an Int.
         */
        const val STAR_ID = "STAR_ID"
    }

    private lateinit var mAdapter: FanAidAdapter

    /**
     * Holds 0 when the launching Intent has no STAR_ID extra, and is sent with every page request.
     */
    private var mStarId = 0

    private lateinit var mViewModel: FanAidListActivityViewModel

    override fun getMLayoutResId(): Int {
        return com.caldalix.eentertainment.R.layout.common_activity_refresh_paging_list
    }

    override fun initExtraView() {
        mTvToolbarTitle?.text = "应援榜单"
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = FanAidAdapter(mList)
        mRecyclerView1?.layoutManager = LinearLayoutManager(this)
        mRecyclerView1?.adapter = mAdapter
    }

    override fun searchForMore() {
        // Requests the page the page controller currently points at, 15 rows per page, for
        // mStarId; the response is handled by the observer set up in initData.
        mViewModel.getFan(true, mStarId, mPageController.currentPage, 15)
    }

    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        mStarId = intent.getIntExtra(STAR_ID, 0)
        mViewModel = ViewModelProviders.of(this).get(FanAidListActivityViewModel::class.java).apply {
            // stopRefreshing runs before any check, so the refresh indicator stops even for null
            // or unsuccessful results.
            getFan(false, 0,0,0).observe(this@FanAidListActivity, Observer {
                stopRefreshing()
                if (it != null) {
                    if (it.success) {
                        // Page count is taken from each successful response before the rows are
                        // converted.
                        mPageController.totalPages = it.totalPage
                        it.data?.also {
                            // 在后台线程把接口数据转换为列表项
                            object : AsyncTask<List<GetStarAidModel>, Void, List<FanAid>>() {

                                override fun doInBackground(vararg body: List<GetStarAidModel>): List<FanAid> {
                                    val data = ArrayList<FanAid>()
                                    val body0 = body[0]
                                    // Null entries are dropped, and a null avatar URL or user name
                                    // becomes an empty string.
                                    body0?.forEach {
                                        it?.also {
                                            data.add(FanAid(rank = it.sort, avatar = it.userUrl ?: "", name = it.userName ?: "", userId = it.userId, money = it.money))
                                        }
                                    }
                                    return data
                                }

                                override fun onPostExecute(result: List<FanAid>?) {
                                    result?.also {
                                        // The first page replaces the whole list and redraws it. A
                                        // later page is appended: with 15 rows shown and 15 new
                                        // ones, start is 15 and positions 15 to 29 are inserted.
                                        // An empty later page changes nothing.
                                        if (mPageController.isFirstPage){
                                            mList.clear()
                                            mList.addAll(result)
                                            mLoadingLayout1?.showContent()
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
        }
    }
}
