/*
 * Shows a pay result followed by pages of products in one two-column list that loads more on
 * scroll. initData attaches observers to the view model's pay result and product streams and
 * stores the view model. initViews needs that view model: it binds the views and then requests the
 * pay result. When the pay result arrives it replaces the list and asks for products, and each
 * product batch is appended below it. Load-more moves the page controller on, capped at three
 * pages, and requests the next batch until no page is left.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.GridLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PayResult
import com.caldalix.eentertainment.data.adapter.PayResultAdapter2
import com.caldalix.eentertainment.data.viewmodel.PayResultActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class PayResultActivity: RefreshPagingBaseActivity<PayResult>() {
    private lateinit var mAdapter: PayResultAdapter2
    private lateinit var mViewModel: PayResultActivityViewModel

    override fun getMLayoutResId(): Int = R.layout.common_activity_refresh_paging_list

    override fun initExtraView() {
        mTvToolbarTitle?.text = "购物车"
    }

    override fun setLayoutManagerAndAdapter() {
        val screenWidth = resources.displayMetrics.widthPixels

        // mList is shared with the adapter, so the observers below change it in place and then
        // notify the adapter.
        mAdapter = PayResultAdapter2(mList, screenWidth)

        mRecyclerView1.adapter = mAdapter

        // Two spans let the lookup return 1 for a half-width cell or 2 for a full-width row.
        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items with layout id 3 take one column, all others span the full row
                return if(mList[position].layoutId == 3) 1 else 2
            }
        }

        mRecyclerView1.layoutManager = gridLayoutManager
    }

    override fun searchForMore() {
        mViewModel.getProduct(true)
    }

    override fun initData() {
        val viewModel = ViewModelProviders.of(this).get(PayResultActivityViewModel::class.java)
        viewModel.getPayResult(false).observe(this, Observer {
            it?.let { data->
                mList.clear()
                mList.addAll(data)
                mAdapter.notifyDataSetChanged()
                viewModel.getProduct(true)
            }
        })

        viewModel.getProduct(false).observe(this, Observer {
            it ?: return@Observer
            mList.addAll(it)
            mSrl1.finishLoadMore()
            mAdapter.notifyDataSetChanged()
        })

        mViewModel = viewModel
    }

    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mRecyclerView1 = findViewById(R.id.recyclerView1)
        initExtraView()
        setLayoutManagerAndAdapter()

        mSrl1.setEnableRefresh(false)
        mSrl1.setOnLoadMoreListener {
            if(mPageController.hasNextPage()) {
                mPageController.nextPage()
                searchForMore()
            }
            else {
                it.finishLoadMoreWithNoMoreData()
            }
        }

        mPageController.setTotalPages(3)
        mViewModel.getPayResult(true)
    }
}
