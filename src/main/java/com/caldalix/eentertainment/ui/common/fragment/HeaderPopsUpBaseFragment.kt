/*
 * Snaps a RecyclerView so that, when scrolling stops with the first item only partly shown and the
 * second item the first fully visible one, the list settles either on the second item or back at
 * the top. initView finds the views, lets the subclass add its own views and then set the layout
 * manager and adapter, and only then attaches the scroll listener. Loading is handed to the
 * subclass's refresh through getDataFromServer. autoScroll performs a one-time jump to the second
 * item, guarded by mIsScrollable and the mHasScrolled flag.
 */
package com.caldalix.eentertainment.ui.common.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.caldalix.eentertainment.R
import com.caldalix.ui.fragment.BaseFragment
import ezy.ui.layout.LoadingLayout

/**
 * 列表停止滑动时自动吸附到头部或第二项的基类Fragment
 *
 * @param D 数据类型
 */
abstract class HeaderPopsUpBaseFragment<D> : BaseFragment() {

    protected lateinit var mRecyclerView1: RecyclerView

    lateinit var mLoadingLayout1: LoadingLayout
        protected set

    val mList = arrayListOf<D>()

    /**
     * Set as soon as autoScroll queues its scroll, so later calls do nothing; nothing here sets it
     * back to false.
     */
    var mHasScrolled = false

    override fun initView() {
        mRecyclerView1 = mView.findViewById(R.id.recyclerView1)
        mLoadingLayout1 = mView.findViewById(R.id.loadingLayout1)
        initExtraView()
        setLayoutManagerAndAdapter()
        mRecyclerView1.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // These three values are written on every onScrolled call and read when the scroll
            // becomes idle, so they always describe the last movement.
            private var findFirstCompletelyVisibleItemPosition = 0//当前第一个完全可见的位置
            private var findFirstVisibleItemPosition = 0//当前第一个可见的位置
            private var currentDy = 0 //记录上一次手指滑动的方向，向下为正，向上为负

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                currentDy = dy

                // With any other layout manager the positions keep their previous values.
                when (val layoutManager = recyclerView.layoutManager) {
                    is LinearLayoutManager -> {
                        findFirstCompletelyVisibleItemPosition =
                                layoutManager.findFirstCompletelyVisibleItemPosition()
                        findFirstVisibleItemPosition =
                                layoutManager.findFirstVisibleItemPosition()
                    }
                    is GridLayoutManager -> {
                        findFirstCompletelyVisibleItemPosition =
                                layoutManager.findFirstCompletelyVisibleItemPosition()
                        findFirstVisibleItemPosition =
                                layoutManager.findFirstVisibleItemPosition()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Matches only when item 0 is cut off at the top and item 1 is the first fully
                    // shown, for example a header scrolled halfway out.
                    if (findFirstCompletelyVisibleItemPosition == 1 && findFirstVisibleItemPosition == 0) {
                        if (currentDy > 0) {
                            try {
                                // Child 1 is item 1 here because item 0 is the first attached
                                // view, so its top is the distance that brings it to the top edge;
                                // a missing child makes the call throw, and that is caught and
                                // printed.
                                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(1).top)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else
                            recyclerView.smoothScrollToPosition(0)
                    }
                }

            }
        })

    }

    /**
     * A subclass can do something more or do other things in it.
     */
    protected abstract fun initExtraView()

    /**
     * 设置layoutManager和adapter
     */
    protected abstract fun setLayoutManagerAndAdapter()

    override fun getDataFromServer() {
        refresh()
    }

    /**
     * 处理更新数据的逻辑
     */
    abstract fun refresh()

    /**
     * 自动滑动
     */
    protected fun autoScroll() {
        if (mIsScrollable && !mHasScrolled) {
            // Posting defers the scroll until the pending layout has run, so child 1 can exist;
            // the flag below is set at once, even if the posted scroll later fails.
            mRecyclerView1.post {
                try {
                    mRecyclerView1.smoothScrollBy(0, mRecyclerView1.getChildAt(1).top)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            mHasScrolled = true
        }
    }

    /**
     * 记录是否可以滑动
     */
    abstract val mIsScrollable: Boolean

}
