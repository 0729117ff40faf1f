/*
 * Shows a paged, pull-to-refresh list of concerts fed by one LiveData from
 * ConcertListActivityViewModel. Each response stops the refresh indicator, records the total page
 * count, then converts the product models into Concert objects on an AsyncTask. The converted list
 * either replaces the shared list on the first page or is appended on later pages. searchForMore
 * asks the same view model for the next page. mViewModel is assigned only in initData, so
 * searchForMore depends on initData having run first.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Concert
import com.caldalix.eentertainment.data.adapter.ConcertAdapter
import com.caldalix.eentertainment.data.net.GetProductsListModel
import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.viewmodel.ConcertListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class ConcertListActivity : RefreshPagingBaseActivity<Concert>() {

    override fun initExtraView() {
        mTvToolbarTitle?.text = "演唱会"
    }

    override fun getMLayoutResId(): Int {
        return R.layout.common_activity_refresh_paging_list
    }

    override fun setLayoutManagerAndAdapter() {
        // The cast passes the same list object, not a copy, to the adapter; onPostExecute later
        // changes mList directly and then sends only notify calls.
        val adapterList = mList as MutableList<Concert>
        mAdapter = ConcertAdapter(adapterList, resources.displayMetrics.widthPixels)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    private lateinit var mAdapter: ConcertAdapter

    override fun searchForMore() {
        // Requests the current page at a page size of 10. The result comes back through the
        // observer registered in initData, which appends it whenever isFirstPage is false.
        mViewModel.getConcert(true, mPageController.currentPage, 10)
    }

    /**
     * The anonymous AsyncTask below holds an implicit reference to this activity, which lint
     * reports as a possible leak; the annotation silences that check.
     */
    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        mViewModel = ViewModelProviders.of(this)[ConcertListActivityViewModel::class.java]
        mViewModel.getConcert(false)
                .observe(this, object : Observer<GetProductsListResponse> {
                    override fun onChanged(t: GetProductsListResponse?) {
                        // Runs before the success check, so the refresh indicator also stops on a
                        // null or failed response.
                        stopRefreshing()
                        if (t != null && t.success) {
                            mPageController.setTotalPages(t.totalPage)
                            val data = t.data
                            if (data != null) {
                                // Converts the product models into concerts off the main thread
                                object : AsyncTask<MutableList<GetProductsListModel>?, Unit, List<Concert>?>() {
                                    /**
                                     * params[0] is the response data list. Null models are
                                     * skipped, and null text fields become empty strings. For
                                     * example, three models with one null yield two concerts.
                                     */
                                    override fun doInBackground(vararg params: MutableList<GetProductsListModel>?): List<Concert> {
                                        val list = mutableListOf<Concert>()
                                        params[0]?.forEach { model ->
                                            model?.let {
                                                list.add(Concert(
                                                        it.picUrl.toString(),
                                                        it.name ?: "",
                                                        it.introduction ?: "",
                                                        it.startTime ?: "",
                                                        it.productId,
                                                        it.version,
                                                        it.site ?: "",
                                                        it.productPrice,
                                                        it.city ?: "",
                                                        it.venue ?: "")
                                                )
                                            }
                                        }
                                        return list
                                    }

                                    override fun onPostExecute(result: List<Concert>?) {
                                        if (result != null) {
                                            // On the first page the whole list is replaced, the
                                            // content view is shown and the adapter fully redraws.
                                            // On a later page with 10 items already shown and 10
                                            // new ones, notifyItemRangeInserted(10, 10) is sent.
                                            // An empty later page changes nothing.
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(result)
                                                mLoadingLayout1?.showContent()
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else if (result.isNotEmpty()) {
                                                val last = mList.size
                                                mList.addAll(result)
                                                mAdapter.notifyItemRangeInserted(last, result.size)
                                            }
                                        }
                                    }
                                }.execute(data)
                            }
                        }
                    }
                })
    }

    private lateinit var mViewModel: ConcertListActivityViewModel

    companion object {
        private const val TAG = "ConcertList"
    }

}
