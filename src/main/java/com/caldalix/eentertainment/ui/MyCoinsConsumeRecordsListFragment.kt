/*
 * Shows a paged list of consume records from account-log responses, with pull-to-refresh disabled
 * so further pages arrive only through load-more. initView finds the views and calls
 * initExtraView, which reads the stored user id and registers the single response observer. It
 * then calls setLayoutManagerAndAdapter to create the adapter that this observer later updates.
 * Each successful response sets the total page count and is mapped on an AsyncTask into
 * ConsumeRecord items holding the log number, time and coin count. These replace the list for the
 * first page or are appended for later ones.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ConsumeRecord
import com.caldalix.eentertainment.data.adapter.ConsumeRecordAdapter
import com.caldalix.eentertainment.data.net.GetAccountLogForApiModel
import com.caldalix.eentertainment.data.net.GetAccountLogForApiResponse
import com.caldalix.eentertainment.data.viewmodel.MyCoinsConsumeRecordsListFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.RefreshAction

class MyCoinsConsumeRecordsListFragment() : RefreshPagingBaseFragment<ConsumeRecord>() {
    /**
     * Created in setLayoutManagerAndAdapter after the observer is registered; the observer reads
     * it, so it must be assigned before any response is handled.
     */
    internal lateinit var mAdapter: ConsumeRecordAdapter
    /**
     * Defaults to 0 when no stored id exists, and is passed unchanged to every page request.
     */
    private var mUserId = 0
    private lateinit var mViewModel: MyCoinsConsumeRecordsListFragmentViewModel

    override fun initExtraView() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(MyCoinsConsumeRecordsListFragmentViewModel::class.java)
        mViewModel.getConsumeRecord(false, 0, 0, 0, 0, 0)
                .observe(this, Observer<GetAccountLogForApiResponse> {
                    // Called for every response, even null or failed ones, which leave the list
                    // and total pages as they were.
                    stopRefreshing()
                    if (it != null && it.success) {
                        mPageController.setTotalPages(it.totalPage)

                        // If a later page comes back with no data, the existing rows are kept.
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
                                object : AsyncTask<List<GetAccountLogForApiModel?>, Void, List<ConsumeRecord>>() {
                                    override fun doInBackground(vararg params: List<GetAccountLogForApiModel?>): List<ConsumeRecord> {
                                        val res = ArrayList<ConsumeRecord>()
                                        // Null entries are dropped and missing accountLogNum or
                                        // addTime become empty strings; only these two fields and
                                        // hitCoinCount are kept from each entry.
                                        params[0]?.forEach {
                                            it?.run { res.add(ConsumeRecord(this.accountLogNum ?: "", this.addTime
                                                    ?: "", this.hitCoinCount)) }
                                        }
                                        return res
                                    }

                                    override fun onPostExecute(list: List<ConsumeRecord>?) {
                                        if (list == null) {
                                            return
                                        }
                                        // The first-page test reads the controller when the task
                                        // completes, so it reflects the page at that moment.
                                        if (mPageController.isFirstPage()) {
                                            mList.clear()
                                            mList.addAll(list)
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            if (!list.isEmpty()) {
                                                // For example, 40 existing rows plus 20 new ones is
                                                // reported as 20 insertions starting at position 40.
                                                // An empty later page sends no notification.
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

    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = ConsumeRecordAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // Uses the page already advanced by the load-more listener. The return value is unused, so
        // results are handled only by the observer registered in initExtraView.
        mViewModel.getConsumeRecord(true, mUserId, 4, 0, mPageController.currentPage, 20)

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

            // Requests another page only while the controller reports one left, based on the total
            // from the last successful response. Otherwise the footer is marked as having no more
            // data.
            if (mPageController.hasNextPage()) {
                mPageController.nextPage()
                searchForMore()
            } else {
                it.finishLoadMoreWithNoMoreData()
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

}
