/*
 * Shows a paged feed list on top of RefreshPagingBaseFragment. searchForMore caps paging at three
 * pages and asks the view model for more. The observer set up in initExtraView merges each result
 * into mList, stops the refresh indicator and redraws the list.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Feed
import com.caldalix.eentertainment.data.adapter.FeedAdapter
import com.caldalix.eentertainment.data.viewmodel.FeedFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class DiscoverFragment : RefreshPagingBaseFragment<Feed>() {
    override fun getLayoutId() = R.layout.fragment_discover

    private lateinit var mViewModel: FeedFragmentViewModel

    private lateinit var mAdapter: FeedAdapter

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(DiscoverFragment@this).get(FeedFragmentViewModel::class.java)

        mViewModel.getFeed(false).observe(DiscoverFragment@this, Observer {
            // A null result is ignored and leaves the refresh indicator running.
            it ?: return@Observer
            // A first-page result replaces the list, as after a pull to refresh; later pages are
            // appended.
            if (mPageController.isFirstPage) {
                mList.clear()
            }
            mList.addAll(it)
            stopRefreshing()
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun getExtraData() {

    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter holds mList itself, so the observer's in-place changes show after
        // notifyDataSetChanged.
        mAdapter = FeedAdapter(mList)

        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        mPageController.setTotalPages(3)
        mViewModel.getFeed(true)
    }
}
