/*
 * Runs a pull-to-refresh, load-more list. initView wires the SmartRefreshLayout listener after the
 * subclass has set up its views and adapter, and getDataFromServer starts an automatic refresh
 * plus the subclass's extra data load. A refresh resets mPageController to the first page, clears
 * mList and calls searchForMore. A load more first advances the page, or marks that no more data
 * exists. mRefreshAction records which gesture started the current request, so stopRefreshing
 * closes the matching indicator.
 */
package com.caldalix.eentertainment.ui.common.fragment

import android.support.v7.widget.RecyclerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.util.RefreshAction
import com.caldalix.ui.fragment.BaseFragment
import com.caldalix.util.PageController
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import ezy.ui.layout.LoadingLayout

/**
 * 带有刷新和分页功能Fragment的基类。
 *
 * @param D 数据类型
 *
 * @see HeaderPopsUpBaseFragment
 */
abstract class RefreshPagingBaseFragment<D> : BaseFragment() {

    /**
     * Nullable and always used with ?., so the empty and content calls are skipped when the layout
     * is absent.
     */
    protected var mLoadingLayout1: LoadingLayout? = null

    protected lateinit var mSrl1: SmartRefreshLayout

    protected lateinit var mRecyclerView1: RecyclerView

    /**
     * Set at the start of each refresh or load-more callback and read by stopRefreshing.
     */
    protected var mRefreshAction = RefreshAction.REFRESH

    val mPageController = PageController()

    val mList = arrayListOf<D>()

    override fun initView() {
        mSrl1 = mView.findViewById(R.id.srl1)
        mLoadingLayout1 = mView.findViewById(R.id.loadingLayout1)
        mLoadingLayout1?.showContent()
        mRecyclerView1 = mView.findViewById(R.id.recyclerView1)
        initExtraView()
        setLayoutManagerAndAdapter()
        mSrl1.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mRefreshAction = RefreshAction.LOAD_MORE
                mPageController.apply {
                    // When no next page remains, no request is made and the footer switches to its
                    // no-more-data state.
                    if (hasNextPage()) {
                        nextPage()
                        searchForMore()
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mRefreshAction = RefreshAction.REFRESH
                refresh()
            }
        })
    }

    override fun getDataFromServer() {
        // autoRefresh starts the refresh animation, which leads to onRefresh and then refresh().
        mSrl1.autoRefresh()
        getExtraData()
    }

    fun refresh() {
        mPageController.firstPage()
        // The list is cleared before searchForMore runs, so a refresh never keeps items from an
        // earlier page.
        mList.clear()
        searchForMore()
    }

    fun stopRefreshing() {
        if (mRefreshAction == RefreshAction.REFRESH) {
            mSrl1.finishRefresh()
        } else {
            mSrl1.finishLoadMore()
        }
    }

    /**
     * 根据mList是否有数据显示相应的界面
     */
    fun displayContent() {
        // An empty list shows the empty view instead of the RecyclerView.
        if (mList.isEmpty()) {
            mLoadingLayout1?.showEmpty()
        } else {
            mLoadingLayout1?.showContent()
        }
    }

    /**
     * A subclass can do something more or do other things in it.
     */
    abstract fun initExtraView()

    /**
     * 设置layoutManager和adapter
     */
    abstract fun setLayoutManagerAndAdapter()

    abstract fun getExtraData()

    /**
     * 处理加载更多数据的逻辑
     */
    abstract fun searchForMore()
}
