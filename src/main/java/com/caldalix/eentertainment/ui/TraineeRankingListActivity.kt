/*
 * Shows a paged, refreshable ranking list of trainees for one user and area, and lets the user
 * follow or unfollow a trainee from a row. initData reads the user id from default preferences and
 * the area id from the intent. It then observes the LiveData returned by calling getTraineeList,
 * followStar and unfollowStar with false and zero arguments. searchForMore and the row callback
 * call those same methods with true and real arguments, and the replies arrive in these observers.
 * A local donation-success broadcast triggers refresh; the receiver is registered in initExtraView
 * and unregistered in onDestroy.
 */
package com.caldalix.eentertainment.ui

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
import com.caldalix.eentertainment.data.TraineeRanking
import com.caldalix.eentertainment.data.adapter.TraineeRankingAdapter
import com.caldalix.eentertainment.data.net.GetAppTraineeListModel
import com.caldalix.eentertainment.data.viewmodel.TraineeRankingListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

/**
 * 练习生排行榜页面
 */
class TraineeRankingListActivity : RefreshPagingBaseActivity<TraineeRanking>() {

    companion object {
        /**
         * Intent extra key for the area id read in initData; a missing extra gives 0.
         */
        const val AREA_ID = "AREA_ID"
    }

    private val mReceiver = MyReceiver()

    private var mAreaId = 0


    private var mUserId = 0


    private lateinit var mViewModel: TraineeRankingListActivityViewModel
    /**
     * Row whose follow toggle was requested last; both follow observers update only this row, so a
     * second tap before a reply arrives retargets that reply.
     */
    private var mTraineeRanking: TraineeRanking? = null


    private lateinit var mAdapter: TraineeRankingAdapter


    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    override fun initExtraView() {
        mTvToolbarTitle?.text = "练习生"

        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_DONATE_SUCCESS")
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The first lambda receives the trainee and the requested state: true calls followStar and
        // false calls unfollowStar, both with the stored user id. The loader shown here is stopped
        // by the matching observer.
        mAdapter = TraineeRankingAdapter(mList, { trainee, followed ->
            mTraineeRanking = trainee
            LatteLoader.showLoading(this)
            if (followed)
                mViewModel.followStar(true, trainee.userId, mUserId)
            else
                mViewModel.unfollowStar(true, trainee.userId, mUserId)
        }, {

        })
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Asks for mPageController.currentPage with a page size of 10, filtered by the current
        // user and area.
        mViewModel.getTraineeList(true, mPageController.currentPage, 10, mUserId, mAreaId)
    }

    override fun initData() {
        // Both ids fall back to 0 when the preference or extra is absent.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mAreaId = intent.getIntExtra(AREA_ID, 0)

        mViewModel = ViewModelProviders.of(this).get(TraineeRankingListActivityViewModel::class.java)
        // These zero arguments only obtain the LiveData to observe; real page requests come from
        // searchForMore.
        mViewModel.getTraineeList(false, 0, 0, 0, 0).observe(this, Observer {
            stopRefreshing()
            if (it != null && it.success) {
                // Page count from the reply, used by mPageController for paging.
                mPageController.totalPages = it.totalPage
                it.data?.run {
                    // Convert the response models off the main thread
                    object : AsyncTask<List<GetAppTraineeListModel>, Void, List<TraineeRanking>>() {
                        /**
                         * Null items are skipped and null avatar or name become empty strings.
                         * diamond is set to 0, fanCount fills coins, and isSelf marks the row
                         * whose userId equals the current user.
                         */
                        override fun doInBackground(vararg params: List<GetAppTraineeListModel>): List<TraineeRanking> {
                            val list: MutableList<TraineeRanking> = mutableListOf()
                            params[0]?.let {
                                for (item in it) {
                                    item?.run {
                                        list.add(TraineeRanking(
                                                rank = sort,
                                                avatar = userUrl ?: "",
                                                name = name ?: "",
                                                diamond = 0,
                                                isFollowed = isFollowTrainne,
                                                isSelf = userId == mUserId,
                                                userId = userId,
                                                isVip = isVip,
                                                traineeId = id,
                                                coins = fanCount))
                                    }
                                }
                            }
                            return list
                        }

                        override fun onPostExecute(result: List<TraineeRanking>?) {
                            result?.run {
                                // The first page replaces mList and redraws everything. A later
                                // page is appended instead: with 10 rows shown and 10 new ones,
                                // start is 10 and rows 10 to 19 are announced as inserted. An
                                // empty later page changes nothing.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(this)

                                    mLoadingLayout1?.run {
                                        showContent()
                                    }

                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    if (isNotEmpty()) {
                                        val start = mList.size
                                        mList.addAll(this)
                                        mAdapter.notifyItemRangeInserted(start, size)
                                    }
                                }
                            }
                        }

                    }.execute(this)
                }
            }
        })

        mViewModel.followStar(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.run {
                // The server message is shown whether or not the request succeeded.
                showToast(this@TraineeRankingListActivity, msg ?: "")
                if (success) {
                    mTraineeRanking?.run {
                        isFollowed = true
                        // Changes the stored row object in place, then redraws only its position,
                        // found with indexOf in mList.
                        mAdapter.notifyItemChanged(mList.indexOf(this))
                    }
                }
            }
        })

        mViewModel.unfollowStar(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.run {
                showToast(this@TraineeRankingListActivity, msg ?: "")
                if (success) {
                    mTraineeRanking?.run {
                        isFollowed = false
                        mAdapter.notifyItemChanged(mList.indexOf(this))
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops refresh calls after the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the donation-success action is handled; a null intent or any other action is
            // ignored.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_DONATE_SUCCESS" -> refresh()
            }
        }
    }
}
