/*
 * Shows a paged list of buy records built from account-log responses, with pull-to-refresh
 * switched off so later pages come only from load-more. initView finds the views, then
 * initExtraView reads the stored user id and registers one response observer and a local broadcast
 * receiver, and only afterwards setLayoutManagerAndAdapter creates the adapter. Each successful
 * response sets the total page count. It is then turned into BuyRecord items on an AsyncTask,
 * which either replace the list for the first page or are appended for later pages. A
 * buy-coin-success broadcast calls refresh() until onDestroy unregisters the receiver.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.BuyRecord
import com.caldalix.eentertainment.data.adapter.BuyRecordAdapter
import com.caldalix.eentertainment.data.net.GetAccountLogForApiModel
import com.caldalix.eentertainment.data.net.GetAccountLogForApiResponse
import com.caldalix.eentertainment.data.viewmodel.MyCoinsBuyRecordsListFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.RefreshAction
import com.caldalix.util.LogUtil

class MyCoinsBuyRecordsListFragment() : RefreshPagingBaseFragment<BuyRecord>() {

    companion object {
        private const val TAG = "BuyRecords"
    }

    /**
     * Assigned only in setLayoutManagerAndAdapter, which runs after initExtraView has registered
     * the observer. The observer body reads it, so no response may be handled before that
     * assignment.
     */
    internal lateinit var mAdapter: BuyRecordAdapter
    /**
     * Stays 0 when the preference key is absent, and that 0 is then sent with every page request.
     */
    private var mUserId = 0
    private lateinit var mViewModel: MyCoinsBuyRecordsListFragmentViewModel

    /**
     * A single instance, so the object passed to registerReceiver is the same one later passed to
     * unregisterReceiver.
     */
    private val mReceiver = MyReceiver()

    override fun initExtraView() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(MyCoinsBuyRecordsListFragmentViewModel::class.java)
        mViewModel.getBuyRecord(false, 0, 0, 0, 0, 0)
                .observe(this, Observer<GetAccountLogForApiResponse> {
                    // Runs for every emission, including null or unsuccessful responses, which
                    // otherwise leave the list and page count untouched.
                    stopRefreshing()
                    if (it != null && it.success) {
                        mPageController.setTotalPages(it.totalPage)

                        // A null data list on a page after the first changes nothing, so rows
                        // already shown stay.
                        if (it.data == null) {
                            //如果是第一页，添加数据之前先清空
                            if (mPageController.isFirstPage()) {
                                mList.clear()
                                displayContent()
                                mAdapter.notifyDataSetChanged()
                            }
                        } else {
                            it.data?.run {

                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetAccountLogForApiModel?>, Void, List<BuyRecord>>() {
                                    override fun doInBackground(vararg params: List<GetAccountLogForApiModel?>): List<BuyRecord> {
                                        val res = ArrayList<BuyRecord>()
                                        // Null entries are skipped, and a null accountLogNum or
                                        // addTime becomes an empty string, so the result can be
                                        // shorter than the response list.
                                        params[0]?.forEach {
                                            it?.run { res.add(BuyRecord(this.accountLogNum ?: "", this.addTime
                                                    ?: "", this.money, this.hitCoinCount, this.hitCoinType)) }
                                        }
                                        return res
                                    }

                                    override fun onPostExecute(list: List<BuyRecord>?) {
                                        if (list == null) {
                                            return
                                        }
                                        // The page is checked when the task finishes, not when the
                                        // response arrived.
                                        if (mPageController.isFirstPage()) {
                                            mList.clear()
                                            mList.addAll(list)
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            if (!list.isEmpty()) {
                                                // For example, with 20 rows shown and 20 new ones,
                                                // the adapter is told of 20 insertions starting at
                                                // position 20.
                                                val size = mList.size
                                                mList.addAll(list)
                                                mAdapter.notifyItemRangeInserted(size, list.size)
                                            }
                                        }
                                    }
                                }.execute(this)
                            }
                        }
                    }
                })

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)

    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = BuyRecordAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        LogUtil.w(TAG, "222222222222222222222222222222222222")
        // The return value is ignored, so responses reach the screen only through the observer set
        // in initExtraView. The page number has already been advanced by the load-more listener.
        mViewModel.getBuyRecord(true, mUserId, 4, 1, mPageController.currentPage, 20)

    }

    override fun initView() {
        mSrl1 = mView.findViewById(R.id.srl1)
        mLoadingLayout1 = mView.findViewById(R.id.loadingLayout1)
        mLoadingLayout1?.showContent()

        mRecyclerView1 = mView.findViewById(R.id.recyclerView1)

        initExtraView()
        setLayoutManagerAndAdapter()

        mSrl1.setEnableRefresh(false)
        mSrl1.setOnLoadMoreListener {
            mRefreshAction = RefreshAction.LOAD_MORE

            // hasNextPage relies on the total from the last successful response. nextPage runs
            // before searchForMore so that the request carries the advanced page.
            if (mPageController.hasNextPage()) {
                mPageController.nextPage()
                searchForMore()
            } else {
                it.finishLoadMoreWithNoMoreData()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in initExtraView. After this, buy-coin broadcasts no longer
        // call refresh().
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS" -> refresh()
            }
        }
    }

}
