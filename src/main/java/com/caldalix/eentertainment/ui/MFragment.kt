/*
 * Shows a paged, refreshable list of Mds items in a three-column grid. initExtraView registers an
 * observer on the view model's getMds LiveData, and searchForMore calls getMds(true) to load the
 * next page. Each result is appended to the shared mList, and a result for the first page replaces
 * the list, so a refresh does not duplicate items.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.GridLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Mds
import com.caldalix.eentertainment.data.adapter.MdsAdapter2
import com.caldalix.eentertainment.data.viewmodel.MFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class MFragment : RefreshPagingBaseFragment<Mds>() {

    private lateinit var mAdapter: MdsAdapter2
    private lateinit var mViewModel: MFragmentViewModel

    override fun getLayoutId(): Int = R.layout.fragment_m

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(MFragmentViewModel::class.java)
        mViewModel.getMds(false).observe(this, Observer {
            if (it == null) return@Observer
            // Clearing only on the first page makes a refresh replace the list, while later pages
            // are appended.
            if (mPageController.isFirstPage) mList.clear()
            mList.addAll(it)
            stopRefreshing()
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = MdsAdapter2(mList, resources.displayMetrics.widthPixels, {

        }, {

        }, {

        })
        val layoutManager = GridLayoutManager(mContext, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Items whose layoutId is 6 take one of the three columns, so three of them fit in a
            // row; any other layoutId takes the full width (span 3).
            override fun getSpanSize(position: Int): Int = if (mList[position].layoutId == 6) 1 else 3
        }
        with(mRecyclerView1) {
            adapter = mAdapter
            this.layoutManager = layoutManager
        }
    }

    override fun getExtraData() {

    }

    override fun searchForMore() {
        // The total is fixed at 3 pages before each load.
        mPageController.setTotalPages(3)
        mViewModel.getMds(true)
    }
}
