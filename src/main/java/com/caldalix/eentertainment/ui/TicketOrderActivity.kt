/*
 * A two-tab ticket order screen. It fills the TabBaseActivity hooks with the titles, fragments,
 * colours, indicator width and text size, and sets the toolbar title in handleViews.
 */
package com.caldalix.eentertainment.ui

import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity

class TicketOrderActivity : TabBaseActivity() {
    override fun initColors() {
        mNormalColor = "#070b34"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 90.0
    }

    override fun setTextSize() {
        mTextSize = 12.0F
    }

    override fun pageChange(position: Int) {
    }

    override fun initTitleAndFragmentList() {
        // Titles and fragments are appended in matching order: the unfinished list, then the
        // finished list.
        mTitleList.addAll(listOf("未完成","已完成"))
        mFragmentList.addAll(listOf(TicketOrderUnfinishedListFragment(), TicketOrderFinishedListFragment()))
    }

    override fun initData() {
    }

    override fun handleViews() {
        mTvToolbarTitle?.text = "票务订单"
    }

    override fun getMLayoutResId(): Int = R.layout.activity_ticket_order
}
