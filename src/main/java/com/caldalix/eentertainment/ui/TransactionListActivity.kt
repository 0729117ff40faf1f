/*
 * Shows the stored user's account transactions as a refreshable list loaded 20 entries per page.
 * initData reads the user id and observes the view model's transaction LiveData. Each successful
 * page is mapped on a background AsyncTask into Transaction items, which then replace mList or are
 * appended to it. searchForMore requests the page given by mPageController.currentPage, so
 * initData must have set mViewModel first.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Transaction
import com.caldalix.eentertainment.data.adapter.TransactionAdapter
import com.caldalix.eentertainment.data.net.GetAccountLogForApiModel
import com.caldalix.eentertainment.data.viewmodel.TransactionListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class TransactionListActivity : RefreshPagingBaseActivity<Transaction>() {

    override fun getMLayoutResId(): Int {
        return R.layout.common_activity_refresh_paging_list
    }

    private lateinit var mViewModel: TransactionListActivityViewModel

    /**
     * Read once in initData, defaulting to 0 when nothing is stored, and sent unchanged with each
     * page request, so a user change while this screen is open is not picked up.
     */
    private var mUserId: Int = 0

    internal lateinit var mAdapter: TransactionAdapter

    override fun initExtraView() {
        mTvToolbarTitle?.text = "交易明细"
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = TransactionAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        mViewModel.getTransaction(true, mUserId, mPageController.currentPage, 20)
    }

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(TransactionListActivityViewModel::class.java).also {
            // The call here passes false and zeros, and only its returned LiveData is observed;
            // searchForMore calls the same method with true, the user id, the current page and
            // size 20.
            it.getTransaction(false, 0, 0, 0)
                    .observe(this, Observer{ response ->
                        stopRefreshing()
                        // A null or failed response only stops the refresh indicator; the list and
                        // page count stay as they were.
                        if (response?.success == true) {
                            mPageController.totalPages = response.totalPage
                            response.data?.let {list->
                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetAccountLogForApiModel>, Void, List<Transaction>>() {
                                    // Runs off the main thread on args[0] only, skipping null
                                    // entries and turning missing remark or time into empty
                                    // strings. isIncome 1 maps to IN and any other value, such as
                                    // 0 or 2, maps to OUT.
                                    override fun doInBackground(vararg args: List<GetAccountLogForApiModel>): List<Transaction> {
                                        return ArrayList<Transaction>().also { result ->
                                            args[0]?.forEach {
                                                if (it != null)
                                                    it.apply {
                                                        result.add(Transaction("",
                                                                remark?:"",
                                                                addTime?:"",
                                                                money,
                                                                if (isIncome == 1) Transaction.InOrOut.IN else Transaction.InOrOut.OUT))
                                                    }
                                                }
                                            }
                                    }

                                    override fun onPostExecute(newList: List<Transaction>?) {
                                        newList?.let {
                                            // The first page replaces everything; later pages are
                                            // appended only when non-empty.
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(it)
                                                mLoadingLayout1?.showContent()
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else if (it.isNotEmpty()) {
                                                // Example: with 20 rows shown and 7 new entries,
                                                // index is 20 and rows 20 to 26 are announced as
                                                // inserted.
                                                val index = mList.size
                                                mList.addAll(it)
                                                mAdapter.notifyItemRangeInserted(index, it.size)
                                            }
                                        }
                                    }
                                }.execute(list)
                            }
                        }
                    })
        }
    }
}
