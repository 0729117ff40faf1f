/*
 * Shows a screen with a fixed toolbar title and its own layout, loading no data and wiring no
 * other views.
 */
package com.caldalix.eentertainment.ui

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity

class RefundActivity:SimpleBaseActivity(){
    override fun initViews() {
        mTvToolbarTitle?.text="申请退款"
    }

    override fun getMLayoutResId()=R.layout.activity_refund

    override fun initData() {
    }

}
