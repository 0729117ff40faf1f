/*
 * Shows a paged list of fan-aid items. initData gets a FansAidListActivityViewModel and observes
 * the LiveData returned by getFansAid(false). Each successful response records the total page
 * count in mPageController. It then converts the raw product models into FansAid objects on an
 * AsyncTask, and onPostExecute replaces or extends mList. searchForMore calls getFansAid with
 * true, the current page and a page size of 10, and ignores the returned value. mList is shared
 * with the adapter, so every change to it is followed by an adapter notification.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.adapter.FansAidAdapter
import com.caldalix.eentertainment.data.net.GetProductsListModel
import com.caldalix.eentertainment.data.viewmodel.FansAidListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

/**
 * 粉丝应援
 */
class FansAidListActivity : RefreshPagingBaseActivity<FansAid>() {

    private lateinit var mViewModel: FansAidListActivityViewModel
    private lateinit var mAdapter: FansAidAdapter

    override fun initExtraView() {
        mTvToolbarTitle?.text = "粉丝应援"
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter keeps mList itself, which onPostExecute later clears and fills in place.
        mAdapter = FansAidAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        mViewModel.getFansAid(true, mPageController.getCurrentPage(), 10)
    }

    /**
     * The lint warning is suppressed because the anonymous AsyncTask below keeps a reference to
     * this activity.
     */
    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        mViewModel = ViewModelProviders.of(this)
            .get(FansAidListActivityViewModel::class.java)
        mViewModel.getFansAid(false).observe(this, Observer { response ->

            stopRefreshing()

            // stopRefreshing runs before this check, so the indicator stops even when the response
            // is null or unsuccessful and the list stays unchanged.
            if (response == null || !response.success) return@Observer

            mPageController.setTotalPages(response.totalPage)
            response.data?.let {

                object : AsyncTask<List<GetProductsListModel?>?, Void, List<FansAid>?>() {
                    override fun doInBackground(vararg params: List<GetProductsListModel?>?): List<FansAid> {

                        val list = mutableListOf<FansAid>()

                        // A null argument is treated as an empty list, and null elements are
                        // skipped, so the result is never null.
                        val it = params[0] ?: emptyList()
                        for (model in it) {
                            if (model == null) continue
                            val productId = model.productId
                            val image = "${model.picUrl}"
                            // aidStatus 0 maps to IN_PROGRESS and 1 to FINISHED; any other value,
                            // for example 2, maps to UNSTARTED.
                            val state = when (model.aidStatus) {
                                0 -> FansAid.Companion.AidState.IN_PROGRESS
                                1 -> FansAid.Companion.AidState.FINISHED
                                else -> FansAid.Companion.AidState.UNSTARTED
                            }
                            // Null texts become empty strings, so FansAid always receives non-null
                            // text.
                            val startTime = model.saleEndTime ?: ""
                            // Every item gets the same fixed remind time, whatever the model
                            // holds.
                            val remindTime = "10:30"
                            val title = model.name ?: ""
                            val price = model.productPrice
                            val total = model.percentage
                            val percent = model.version
                            val amount = model.aidTotal
                            val signature = model.webmasterInfo?.userUrl ?: ""
                            val hostName = model.webmasterInfo?.nickName ?: ""
                            // A missing webmasterInfo or a null isVip both give false.
                            val isHighQuality = model.webmasterInfo?.isVip ?: false
                            // This is true only when webmasterInfo exists and its shopId is -1; a
                            // null webmasterInfo compares null with -1 and gives false.
                            val isStar = model.webmasterInfo?.shopId == -1

                            list.add(
                                FansAid(
                                    productId, image, state, startTime, remindTime,
                                    title, price, total, percent, amount, signature, hostName,
                                    isHighQuality, isStar
                                )
                            )
                        }
                        return list
                    }

                    override fun onPostExecute(list: List<FansAid>?) {
                        if (list != null) {
                            // The first page replaces the whole list and redraws it. A later page
                            // only appends: with 10 items shown and 10 new ones, this notifies an
                            // insertion at position 10 of 10 items. An empty later page changes
                            // nothing.
                            if (mPageController.isFirstPage()) {
                                mList.clear()
                                mList.addAll(list)
                                mLoadingLayout1?.showContent()
                                displayContent()
                                mAdapter.notifyDataSetChanged()
                            } else {
                                if (list.isNotEmpty()) {
                                    val size = mList.size
                                    mList.addAll(list)
                                    mAdapter.notifyItemRangeInserted(size, list.size)
                                }
                            }
                        }
                    }
                }.execute(it)
            }
        })
    }

    override fun getMLayoutResId(): Int = R.layout.common_activity_refresh_paging_list
}
