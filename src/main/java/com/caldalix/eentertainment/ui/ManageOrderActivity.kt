/*
 * Configures a tabbed order-management screen on TabBaseActivity. It sets the indicator width, tab
 * colours and text size, and fills four tab titles paired by position with four order-list
 * fragments; pageChange and initData do nothing.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity

class ManageOrderActivity : TabBaseActivity() {
    override fun getMLayoutResId(): Int = R.layout.activity_manage_order

    override fun setIndicatorWidth() {
        mIndicatorWidth = 50.0
    }

    override fun initColors() {
        mNormalColor = "#b3b3b3"
        mSelectedColor = "#070d1c"
    }

    override fun setTextSize() {
        mTextSize = 12f
    }

    override fun initTitleAndFragmentList() {
        // Titles and fragments are matched by index, so both lists must stay in the same order and
        // be the same length.
        mTitleList.addAll(listOf("全部", "待付款", "待发货", "待收货"))
        mFragmentList.addAll(listOf(
                OrderListAllFragment(), OrderListUnpaidFragment(),
                OrderListUnshippedFragment(), OrderListUnreceivedFragment()
        ))
    }

    override fun handleViews() {
        mTvToolbarTitle?.text = "订单管理"
    }

    override fun pageChange(position: Int) {

    }

    override fun initData() {

    }
}
