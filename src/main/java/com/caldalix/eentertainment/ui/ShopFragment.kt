/*
 * Shows shop items in a two-column grid with refresh and paging supplied by
 * RefreshPagingBaseFragment. initExtraView gets the view model and observes its LiveData, and each
 * emission fills the shared mList and redraws the adapter. setLayoutManagerAndAdapter builds that
 * adapter over the same mList.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.GridLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Shop
import com.caldalix.eentertainment.data.adapter.ShopAdapter2
import com.caldalix.eentertainment.data.viewmodel.ShopFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class ShopFragment : RefreshPagingBaseFragment<Shop>() {

    override fun getExtraData() {

    }

    private lateinit var mViewModel: ShopFragmentViewModel

    private lateinit var mAdapter: ShopAdapter2

    override fun searchForMore() {
        // Sets the paging controller's page total to 3 before asking the view model for the next
        // batch.
        mPageController.totalPages = 3
        mViewModel.getNearbyProduct(true)
    }

    override fun initExtraView() {
        mViewModel= ViewModelProviders.of(this).get(ShopFragmentViewModel::class.java)
        mViewModel.getNearbyProduct(false).observe(this, Observer{
                it?.let {
                    // On the first page the list is emptied first, so a refresh replaces items
                    // rather than appending duplicates.
                    if(mPageController.isFirstPage) mList.clear()
                    mList.addAll(it)
                    stopRefreshing()
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter holds mList itself, so the observer's clear and addAll show up after
        // notifyDataSetChanged.
        mAdapter = ShopAdapter2(mList, resources.displayMetrics.widthPixels)
        val gridLayoutManager = GridLayoutManager(mContext,2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Items with layout id 6 take one column, all others span the full row
            override fun getSpanSize(position: Int): Int {
                // In the 2-span grid, two consecutive layout-6 items share a row, while any other
                // item fills a row alone.
                return if (mList[position].layoutId == 6) {
                    1
                } else
                    2
            }
        }

        mRecyclerView1.adapter = mAdapter
        mRecyclerView1.layoutManager = gridLayoutManager
    }

    override fun getLayoutId() = R.layout.fragment_shop

}
