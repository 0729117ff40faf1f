/*
 * Base activity for paged lists shown in a SmartRefreshLayout. initViews binds the refresh layout,
 * an optional loading layout and the recycler view, lets the subclass add views and set its
 * adapter, registers the pull listener, then loads the first page. Pull-to-refresh resets the page
 * controller and clears mList before calling searchForMore. Load-more advances the page only when
 * another page exists. mRefreshAction records which gesture started a load, so stopRefreshing
 * closes the matching indicator. Subclasses must call stopRefreshing and displayContent themselves
 * once their data arrives.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.support.v7.widget.RecyclerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.util.RefreshAction
import com.caldalix.util.LogUtil
import com.caldalix.util.PageController
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import ezy.ui.layout.LoadingLayout

/**
 * 用于带 SmartRefreshLayout 的列表类 Activity
 */
abstract class RefreshPagingBaseActivity<D> : SimpleBaseActivity() {

    companion object {
        private const val TAG = "RefreshPagingBase"
    }

    lateinit var mSrl1: SmartRefreshLayout
        protected set
    var mLoadingLayout1: LoadingLayout? = null
        protected set
    protected lateinit var mRecyclerView1: RecyclerView


    /**
     * Starts as REFRESH because the first refresh() call at the end of initViews does not set it,
     * so that load finishes as a refresh.
     */
    protected var mRefreshAction = RefreshAction.REFRESH

    // 页面分页控制器
    val mPageController = PageController()
    // 数据列表
    val mList = ArrayList<D>()

    abstract fun initExtraView()

    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mLoadingLayout1 = findViewById(R.id.loadingLayout1)
        mRecyclerView1 = findViewById(R.id.recyclerView1)
        initExtraView()
        setLayoutManagerAndAdapter()
        mSrl1.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mRefreshAction = RefreshAction.LOAD_MORE
                // With no next page, searchForMore is skipped and the footer switches to its
                // no-more-data state.
                if (mPageController.hasNextPage()) {
                    mPageController.nextPage()
                    searchForMore()
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                LogUtil.w(TAG, "onRefresh")
                mRefreshAction = RefreshAction.REFRESH
                refresh()
            }
        })
        //初始化完成后获取第一次数据
        refresh()
    }

    /**
     * 刷新列表数据
     */
    protected fun refresh() {
        // The page is reset and the list emptied before searchForMore, so the subclass appends
        // page one to an empty list.
        mPageController.firstPage()
        mList.clear()
        searchForMore()
    }

    /**
     * 准备下一页数据
     * 注：
     * 1.结束加载数据，需调用 stopRefreshing 方法
     * 2.显示界面，需调用 displayContent 方法
     */
    abstract fun searchForMore()

    abstract fun setLayoutManagerAndAdapter()

    /**
     * 结束刷新或加载事件，需要手动调用
     */
    fun stopRefreshing() {
        if (mRefreshAction == RefreshAction.REFRESH) {
            mSrl1.finishRefresh()
        } else {
            mSrl1.finishLoadMore()
        }
    }

    /**
     * 显示界面，根据数据列表情况显示空白界面或数据列表。
     * 注：需要手动调用本方法。
     */
    fun displayContent() {
        // If the layout has no loadingLayout1 view, the field is null and neither state is shown.
        if (mList.isEmpty()) {
            mLoadingLayout1?.showEmpty()
        } else {
            mLoadingLayout1?.showContent()
        }
    }
}
