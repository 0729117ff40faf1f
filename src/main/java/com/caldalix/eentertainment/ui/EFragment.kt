/*
 * Shows a paged, refreshable list of Entertainment items in a RecyclerView, fed by one LiveData
 * from EFragmentViewModel. Each emission replaces the list on the first page, appends to it on
 * later pages, stops the refresh indicator and redraws the adapter, which shares mList.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Entertainment
import com.caldalix.eentertainment.data.adapter.EntertainmentAdapter2
import com.caldalix.eentertainment.data.viewmodel.EFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class EFragment : RefreshPagingBaseFragment<Entertainment>() {
    private lateinit var mAdapter: EntertainmentAdapter2

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(EFragmentViewModel::class.java)
        mViewModel.getEntertainment(false, false).observe(this, object : Observer<List<Entertainment>> {
            override fun onChanged(list: List<Entertainment>?) {
                // Null emissions are ignored, so the list and the refresh state stay as they were.
                if (list == null) return

                // Clearing on the first page makes a refresh replace the old items instead of
                // adding to them.
                if (mPageController.isFirstPage) mList.clear()

                mList.addAll(list)
                stopRefreshing()
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun setLayoutManagerAndAdapter() {
        val w = resources.displayMetrics.widthPixels
        // The adapter holds mList itself, so changes to mList show after a notify; the click
        // lambda is empty, so tapping an item does nothing.
        mAdapter = EntertainmentAdapter2(mList, w) {

        }
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // The page total is reset to 3 before every request for more.
        mPageController.totalPages = 3
        // The returned value is dropped; only the LiveData taken in initExtraView is observed.
        mViewModel.getEntertainment(true, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_e
    }

    /**
     * Assigned in initExtraView, which therefore must run before searchForMore.
     */
    private lateinit var mViewModel: EFragmentViewModel
    override fun getExtraData() {

    }
}
