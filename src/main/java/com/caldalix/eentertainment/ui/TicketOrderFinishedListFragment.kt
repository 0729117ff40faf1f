/*
 * Shows finished ticket orders in a refreshable, paged list. initExtraView registers an observer
 * on the view model's data, and searchForMore requests a page for the stored user id. Each
 * response goes to TicketOrderFinishedListObserver, which passes the rows to
 * TicketOrderFinishedLoadTask. That task fills mList and notifies mAdapter, both owned by this
 * fragment.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.TicketOrder
import com.caldalix.eentertainment.data.adapter.TicketOrderAdapter
import com.caldalix.eentertainment.data.viewmodel.TicketOrderFinishedListFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class TicketOrderFinishedListFragment : RefreshPagingBaseFragment<TicketOrder>() {

    private lateinit var mViewModel: TicketOrderFinishedListFragmentViewModel
    /**
     * Stays 0 until getExtraData runs, and is also 0 when nothing is stored under the key.
     */
    private var mUserId: Int = 0
    lateinit var mAdapter: TicketOrderAdapter

    override fun initExtraView() {
        mRecyclerView1.setBackgroundColor(Color.parseColor("#eeeeee"))

        mViewModel = ViewModelProviders.of(this).get(TicketOrderFinishedListFragmentViewModel::class.java)
        mViewModel.getTicketOrder(false).observe(this, TicketOrderFinishedListObserver(this))
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = TicketOrderAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
    }

    override fun searchForMore() {
        // Passes 1 where the unfinished fragment passes 0, and that is the only difference between
        // the two requests.
        mViewModel.getTicketOrder(true, mUserId, 1, mPageController.currentPage, 10)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }
}
