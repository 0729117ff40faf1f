/*
 * Shows the fan groups passed in the launching intent as a vertical list. initData copies that
 * list into mList and builds the adapter, whose item callback records the chosen group in
 * mTargetFanGroup; initViews then attaches the adapter, so initData has to run first because
 * mAdapter is lateinit.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanGroup
import com.caldalix.eentertainment.data.adapter.FanGroupAdapter
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import kotlinx.android.synthetic.main.activity_my_chat_group_list.*

class MyChatGroupListActivity : SimpleBaseActivity() {

    companion object {
        /**
         * Intent extra key under which the caller puts the parcelable list of groups.
         */
        const val GROUP_LIST = "GROUP_LIST"
    }

    private lateinit var mAdapter: FanGroupAdapter

    private var mTargetFanGroup: FanGroup? = null

    private val mList = ArrayList<FanGroup>()

    override fun initData() {
        mList += intent.getParcelableArrayListExtra<FanGroup>(GROUP_LIST)

        mAdapter = FanGroupAdapter(mList) {
            mTargetFanGroup = it
        }

    }

    override fun initViews() {

        mTvToolbarTitle?.text = "加入的群聊"

        recyclerView1.layoutManager = LinearLayoutManager(this)
        recyclerView1.adapter = mAdapter
    }

    override fun getMLayoutResId() = R.layout.activity_my_chat_group_list
}
