/*
 * Shows a paged, pull-to-refresh list of star rankings. initData observes a LiveData from the view
 * model; each successful response is converted from network models into StarRanking items on a
 * background AsyncTask. On the first page the converted items replace mList, and on later pages
 * they are appended. searchForMore requests the next page, and a local donate-success broadcast
 * triggers refresh(). The receiver is registered in initExtraView and unregistered in onDestroy.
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
import com.caldalix.eentertainment.data.StarRanking
import com.caldalix.eentertainment.data.adapter.StarRankingAdapter
import com.caldalix.eentertainment.data.net.GetStarTopNumModel
import com.caldalix.eentertainment.data.net.GetStarTopNumResponse
import com.caldalix.eentertainment.data.viewmodel.StarRankingListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity

class StarRankingListActivity : RefreshPagingBaseActivity<StarRanking>() {

    private lateinit var mViewModel: StarRankingListActivityViewModel

    private val mReceiver = MyReceiver()

    /**
     * Stays 0 when no user id is stored in the default preferences.
     */
    private var mUserId = 0

    override fun initExtraView() {
        mTvToolbarTitle?.text = "明星榜单"
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_DONATE_SUCCESS")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    private lateinit var mAdapter: StarRankingAdapter

    override fun setLayoutManagerAndAdapter() {
        // The adapter is built on mList itself, so each change to mList below must be followed by
        // a matching notify call.
        mAdapter = StarRankingAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun initData() {
        // Read here so that searchForMore has the id before the first page request.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(StarRankingListActivityViewModel::class.java)
        // The observer is registered only once, here. The return value of getStar in searchForMore
        // is ignored, so results reach the screen only if they arrive on this LiveData.
        mViewModel.getStar(false, 0, 0, 0).observe(this, object : Observer<GetStarTopNumResponse> {
            override fun onChanged(response: GetStarTopNumResponse?) {
                // Runs on every emission, including null and unsuccessful responses, so the
                // refresh indicator always stops.
                stopRefreshing()
                if (response != null) {
                    if (response.success) {
                        // Updated before any items are added, so the page controller can tell when
                        // the last page is reached.
                        mPageController.totalPages = response.totalPage

                        val data = response.data
                        // A null page clears the list only on the first page; on a later page
                        // nothing changes.
                        if (data == null) {
                            if (mPageController.isFirstPage) {
                                mList.clear()
                                mLoadingLayout1?.showContent()

                                displayContent()
                                mAdapter.notifyDataSetChanged()
                            }
                        } else {
                            @Suppress("StaticFieldLeak")
                            object : AsyncTask<List<GetStarTopNumModel>, Void, List<StarRanking>>() {

                                /**
                                 * Runs off the main thread and builds a new list, leaving mList
                                 * untouched until onPostExecute.
                                 */
                                override fun doInBackground(vararg params: List<GetStarTopNumModel>?): List<StarRanking> {
                                    val list = ArrayList<StarRanking>()
                                    // Null entries are skipped, and a null picture URL or star
                                    // name becomes an empty string.
                                    params[0]?.forEach {
                                        if (it != null) {
                                            list.add(StarRanking(it.sort, it.picUrl ?: "", it.starName
                                                    ?: "", it.userId, it.starId, it.gotCoins))
                                        }
                                    }
                                    return list
                                }

                                /**
                                 * Runs on the main thread, which is where mList and the adapter
                                 * may be changed.
                                 */
                                override fun onPostExecute(result: List<StarRanking>?) {
                                    if (result != null) {
                                        if (mPageController.isFirstPage) {
                                            mList.clear()
                                            mList.addAll(result)
                                            mLoadingLayout1?.showContent()

                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            // For example, with 15 items shown and a page of 15
                                            // more, the call is notifyItemRangeInserted(15, 15),
                                            // which covers positions 15 to 29. An empty page sends
                                            // no notification.
                                            if (result.isNotEmpty()) {
                                                val now = mList.size
                                                mList.addAll(result)
                                                mAdapter.notifyItemRangeInserted(now, result.size)
                                            }
                                        }
                                    }
                                }
                            }.execute(data)
                        }
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initExtraView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    override fun searchForMore() {
        // Asks for a page of 15, starting from the controller's current page.
        mViewModel.getStar(true, mUserId, mPageController.currentPage, 15)
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the donate-success action is acted on; any other action is ignored.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_DONATE_SUCCESS" -> refresh()
            }
        }
    }
}
