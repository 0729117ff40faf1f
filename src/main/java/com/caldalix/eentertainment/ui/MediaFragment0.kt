/*
 * Tab container with three titled tabs, each holding a NewsFragment, placed inside a
 * pull-to-refresh layout. Refreshing loads no data: the listener only logs a message and ends the
 * refresh, and loading more is turned off. The remaining base-class hooks are left empty.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.fragment.TabBaseFragment
import com.caldalix.util.LogUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MediaFragment0 : TabBaseFragment() {
    companion object {
        private const val TAG = "MediaFragment0"
    }

    private lateinit var mSrl: SmartRefreshLayout
    override fun getLayoutId(): Int {
        return R.layout.fragment_media0
    }

    override fun initColors() {
        mNormalColor = "#858585"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {

    }

    override fun setTextSize() {
    }

    override fun pageChange(position: Int) {
    }

    override fun getDataFromServer() {
    }

    override fun initTitleAndFragmentList() {
        mTitleList.addAll(listOf("新 闻", "专 访", "话 题"))
        // Titles and fragments are matched by index, so both lists need the same length and order.
        mFragmentList.addAll(listOf(NewsFragment(), NewsFragment(), NewsFragment()))
    }

    override fun handleViews() {
        mSrl = mView.findViewById(R.id.srl)
        mSrl.setEnableLoadMore(false)
        mSrl.setOnRefreshListener {
            LogUtil.w(TAG, "refreshing")
            // Ends the refresh at once, because nothing is loaded that would end it later.
            it.finishRefresh()
        }
        // Starts a refresh when the views are set up, which runs the listener above.
        mSrl.autoRefresh()
    }
}
