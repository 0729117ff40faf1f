/*
 * Shows the user's orders as four tabs on TabBaseActivity. It sets the tab colors, indicator
 * width, text size and toolbar title, while initData and pageChange do nothing.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity

class MyOrderActivity : TabBaseActivity() {

    override fun initColors() {
        mNormalColor = "#b3b3b3"
        mSelectedColor = "#070d1c"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 50.0
    }

    override fun setTextSize() {
        mTextSize = 12f
    }

    override fun initTitleAndFragmentList() {
        // Titles and fragments are paired by index, so both lists must keep the same order and
        // length.
        mTitleList.addAll(listOf("全部", "待付款", "待发货", "待收货"))

        mFragmentList.addAll(listOf(
                MyOrderListAllFragment(),
                MyOrderListUnpaidFragment(),
                MyOrderListUnshippedFragment(),
                MyOrderListUnreceivedFragment()
        ))
    }

    override fun initData() {
    }

    override fun handleViews() {
        mTvToolbarTitle?.text = "我的订单"
    }

    override fun pageChange(position: Int) {
    }

    override fun getMLayoutResId() = R.layout.activity_manage_order
}
