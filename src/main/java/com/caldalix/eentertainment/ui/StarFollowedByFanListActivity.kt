/*
 * Lists the stars that one fan follows, as a paged, refreshable list. initData reads the fan's
 * user id from the launching intent, attaches one observer to the view model's LiveData and keeps
 * the view model. searchForMore then requests pages of 15 for that fan. Each successful page is
 * converted to StarFollowedByFan rows on a background thread and applied on the main thread. A
 * first page replaces the list and later pages are appended.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.StarFollowedByFan
import com.caldalix.eentertainment.data.adapter.StarFollowedByFanAdapter
import com.caldalix.eentertainment.data.net.GetFollowStarsModel
import com.caldalix.eentertainment.data.net.GetFollowStarsResponse
import com.caldalix.eentertainment.data.viewmodel.StarFollowedByFanListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class StarFollowedByFanListActivity : RefreshPagingBaseActivity<StarFollowedByFan>() {
    override fun initExtraView() {
        // The title view is optional in the layout, so the title is set only when it exists.
        mTvToolbarTitle?.text = "关注明星"
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = StarFollowedByFanAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getMLayoutResId(): Int = R.layout.common_activity_refresh_paging_list

    override fun searchForMore() {
        // Page size is 15, and the page number comes from the base class's page controller.
        mViewModel.getStar(true, mFanUserId, mPageController.currentPage, 15)
    }

    override fun initData() {
        // A missing extra leaves the fan id at 0. The extra must be stored as an Int, because
        // getIntExtra returns the default for a value of another type.
        mFanUserId = intent.getIntExtra(FAN_USER_ID, 0)
        val viewModel = ViewModelProviders.of(this).get(StarFollowedByFanListActivityViewModel::class.java)
        // stopRefreshing runs for every response. Null or unsuccessful responses do nothing more,
        // so the existing rows stay on screen even for a failed first page.
        viewModel.getStar(false, 0, 0, 0).observe(this, Observer<GetFollowStarsResponse> {
            stopRefreshing()
            if (it != null) {
                if (it.success) {
                    mPageController.totalPages = it.totalPage
                    // A success with null data updates only the total page count.
                    it.data?.let { data ->
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<List<GetFollowStarsModel>, Void, List<StarFollowedByFan>>() {
                            override fun doInBackground(vararg p0: List<GetFollowStarsModel>?): List<StarFollowedByFan> {
                                val result = ArrayList<StarFollowedByFan>()
                                p0[0]?.forEach { datum ->
                                    datum?.let {
                                        // userId is always 0 here. Null entries are skipped and
                                        // null text fields become empty.
                                        result.add(
                                            StarFollowedByFan(
                                                starId = datum.starId,
                                                userId = 0,
                                                avatar = datum.picUrl ?: "",
                                                name = datum.starName ?: "",
                                                summary = datum.summary ?: ""
                                            )
                                        )
                                    }
                                }
                                return result
                            }

                            // On the first page, the loading layout is switched to its content
                            // view before the list is redrawn. On a later page, rows are appended:
                            // with 15 rows shown and 15 new ones, this calls
                            // notifyItemRangeInserted(15, 15).
                            override fun onPostExecute(result: List<StarFollowedByFan>?) {
                                result?.let {
                                    if (mPageController.isFirstPage) {
                                        mList.clear()
                                        mList.addAll(it)
                                        mLoadingLayout1?.showContent()
                                        displayContent()
                                        mAdapter.notifyDataSetChanged()
                                    } else {
                                        if (it.isNotEmpty()) {
                                            val previousSize = mList.size
                                            mList.addAll(it)
                                            mAdapter.notifyItemRangeInserted(previousSize, it.size)
                                        }
                                    }
                                }
                            }
                        }.execute(data)
                    }
                }
            }
        })
        // Kept so that searchForMore requests further pages from the same instance that feeds the
        // observer above.
        mViewModel = viewModel
    }

    lateinit var mAdapter: StarFollowedByFanAdapter
    private lateinit var mViewModel: StarFollowedByFanListActivityViewModel
    private var mFanUserId: Int = 0

    companion object {
        /**
         * Intent extra key under which callers pass the fan's user id as an Int.
         */
        const val FAN_USER_ID = "FAN_USER_ID"
    }
}
