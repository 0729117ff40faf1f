/*
 * Shows the withdrawal history for the user id stored under PK_USER_ID as a paged, refreshable
 * list. initData reads that id and observes the view model's response, and searchForMore asks for
 * the current page with a page size of 30. Each successful response sets the page total and
 * converts the raw models into display rows on an AsyncTask. The first page then replaces mList,
 * and any later page is appended to it, with mAdapter told about the change.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.WithdrawRecord
import com.caldalix.eentertainment.data.adapter.WithdrawRecordAdapter
import com.caldalix.eentertainment.data.net.GetAPPWithdrawListModel
import com.caldalix.eentertainment.data.net.GetAPPWithdrawListResponse
import com.caldalix.eentertainment.data.viewmodel.WithdrawRecordListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class WithdrawRecordListActivity : RefreshPagingBaseActivity<WithdrawRecord>() {
    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    private lateinit var mViewModel: WithdrawRecordListActivityViewModel

    /**
     * Filled from PK_USER_ID in initData; it stays 0 when that preference is absent, and 0 is then
     * sent as the user id.
     */
    private var mUserId = 0

    private lateinit var mAdapter: WithdrawRecordAdapter

    override fun initExtraView() {
        mTvToolbarTitle?.text = "提现记录"
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter wraps mList itself, so the clear and addAll calls in onPostExecute change
        // what it shows; only the notify calls make it redraw.
        mAdapter = WithdrawRecordAdapter(mList)

        mRecyclerView1.run {
            layoutManager = LinearLayoutManager(this@WithdrawRecordListActivity)
            adapter = mAdapter
        }
    }

    override fun searchForMore() {
        // Reads mViewModel, so initData must run first or the lateinit property throws.
        mViewModel.getRecord(true, mUserId, mPageController.currentPage, 30)
    }

    override fun initData() {
        PreferenceManager.getDefaultSharedPreferences(this).run {
            mUserId = getInt("PK_USER_ID", 0)
        }

        mViewModel = ViewModelProviders.of(this).get(WithdrawRecordListActivityViewModel::class.java).apply {
            // The observer is attached to whatever getRecord(false, 0, 0, 0) returns;
            // searchForMore later calls getRecord with true and real arguments.
            getRecord(false, 0, 0, 0).observe(this@WithdrawRecordListActivity, Observer<GetAPPWithdrawListResponse> {
                // Called before any check, so the refresh indicator stops even for a null or
                // unsuccessful response.
                stopRefreshing()

                val response = it ?: return@Observer
                if (response.success) {
                    mPageController.setTotalPages(response.totalPage)
                    response.data?.let {
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<List<GetAPPWithdrawListModel>, Void, List<WithdrawRecord>>() {
                            override fun doInBackground(vararg params: List<GetAPPWithdrawListModel>?): List<WithdrawRecord> {
                                val list = ArrayList<WithdrawRecord>()
                                // A null list or null elements are skipped, so bad entries give a
                                // shorter list instead of a crash.
                                params[0]?.forEach {
                                    it?.run {
                                        val bank = it.bank ?: ""
                                        val bankCard = it.bankCard ?: ""
                                        // 0 and 1 have their own labels; any other value, for
                                        // example 2, shows as 被拒绝.
                                        val status = when(it.status) {
                                            0 -> "审核中"
                                            1 -> "已通过"
                                            else -> "被拒绝"
                                        }
                                        val addTime = it.addTime ?: ""
                                        val handlingFee = it.handlingFee
                                        val actualMoney = it.actualMoney

                                        list.add(WithdrawRecord(bank, bankCard, status, addTime, handlingFee, actualMoney))
                                    }
                                }
                                return list
                            }

                            override fun onPostExecute(result: List<WithdrawRecord>?) {
                                result?.let {
                                    // onPostExecute runs on the main thread, so mList is only
                                    // changed there. The first page clears rows left from an
                                    // earlier refresh and redraws everything.
                                    if (mPageController.isFirstPage) {
                                        mList.clear()
                                        mList.addAll(it)
                                        mLoadingLayout1?.showContent()
                                        displayContent()
                                        mAdapter.notifyDataSetChanged()
                                    } else if (it.isNotEmpty()) {
                                        // Taken before addAll so the insert starts at the old end:
                                        // with 30 rows shown and 30 new ones, rows 30 to 59 are
                                        // announced. An empty later page changes nothing.
                                        val positionStart = mList.size
                                        mList.addAll(it)
                                        mAdapter.notifyItemRangeInserted(positionStart, result.size)
                                    }
                                }
                            }

                        }.execute(it)
                    }
                }
            })
        }
    }
}
