/*
 * Media tab that shows a paged list of media items. Each batch from the view model is appended to
 * the list, and the list is cleared first when the page controller is on its first page. Loading
 * more sets the page total to 3 and asks the view model for the next batch.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Media
import com.caldalix.eentertainment.data.adapter.MediaAdapter2
import com.caldalix.eentertainment.data.viewmodel.MediaFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class MediaFragment : RefreshPagingBaseFragment<Media>() {
    private lateinit var mAdapter: MediaAdapter2
    private lateinit var mViewModel: MediaFragmentViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_media
    }

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(MediaFragmentViewModel::class.java)
        mViewModel.getMedia(false).observe(this, Observer {
            // A null batch is ignored and refreshing is not stopped.
            if (it == null) return@Observer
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
        // The adapter receives the screen width in pixels.
        mAdapter = MediaAdapter2(mList, resources.displayMetrics.widthPixels)
        mRecyclerView1.apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }
    }

    override fun searchForMore() {
        // The page total is fixed at 3 rather than read from a response, so paging ends after the
        // third page whatever the server holds.
        mPageController.totalPages = 3
        mViewModel.getMedia(true)
    }
}
