/*
 * Shows a paged, pull-to-refresh list of fan rankings for one star, and lets the user follow or
 * unfollow the fans in it. An intent extra chooses between the star ranking and the trainee
 * ranking. initData reads the star id, the ranking type and the stored user id, then observes four
 * view-model LiveData streams, and searchForMore sends the page request for the chosen type.
 * Ranking responses pass through the response observers and list tasks, which fill mList on this
 * activity. Follow results and local broadcasts update a single FanRanking in place and redraw its
 * row.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FanRanking
import com.caldalix.eentertainment.data.adapter.FanRankingAdapter
import com.caldalix.eentertainment.data.viewmodel.FanRankingListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

class FanRankingListActivity : RefreshPagingBaseActivity<FanRanking>(), View.OnClickListener {
    companion object {
        /**
         * Intent keys and values for launching this screen; a missing RANKING_TYPE reads as 0,
         * which is RANKING_TYPE_STAR.
         */
        const val STAR_ID = "STAR_ID"
        const val RANKING_TYPE = "RANKING_TYPE"
        const val RANKING_TYPE_STAR = 0
        const val RANKING_TYPE_TRAINEE = 1

        private const val TAG = "FanRanking"
    }

    private lateinit var mViewModel: FanRankingListActivityViewModel
    internal lateinit var mAdapter: FanRankingAdapter

    private var mRankingType = RANKING_TYPE_STAR
    private var mStarId = 0
    /**
     * Internal so the list tasks can compare each entry's userId against it; stays 0 when the
     * preference holds no user id.
     */
    internal var mUserId = 0
    /**
     * Last row reported by the adapter's second callback; MyReceiver only ever syncs this one
     * entry.
     */
    private var mDetailFan: FanRanking? = null
    /**
     * The row whose follow or unfollow request was sent last; the follow observers flip its flag
     * when a response arrives, so with overlapping requests only the latest row is updated.
     */
    private var mFanRanking: FanRanking? = null


    override fun getMLayoutResId(): Int {
        return R.layout.activity_fan_ranking_list
    }

    override fun initExtraView() {
        mTvToolbarTitle?.run { this.text = "粉丝排行榜" }
        // Registered with the local broadcast manager so follow changes made elsewhere in the app
        // reach this list; onDestroy unregisters this same instance.
        mReceiver = MyReceiver()
        val filter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_FOLLOW_FAN")
            addAction("com.caldalix.eentertainment.ON_UNFOLLOW_FAN")
        }
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mReceiver, filter)
        findViewById<TextView>(R.id.txtCancel).setOnClickListener(this)

    }

    override fun setLayoutManagerAndAdapter() {
        // The first callback gets a row and a flag: true sends a follow request, false an
        // unfollow, both with the row's userId and the current user id, after showing the loader
        // that the matching observer stops.
        mAdapter = FanRankingAdapter(mList, { user, isOthers ->
            mFanRanking = user
            LatteLoader.showLoading(this)
            if (isOthers) {
                mViewModel.followStar(true, user.userId, mUserId)

            } else {
                mViewModel.unfollowStar(true, user.userId, mUserId)

            }
        }, {
            mDetailFan = it
        })

        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        if (mRankingType == RANKING_TYPE_STAR) {
            // Requests the current page with a page size of 30; the two branches differ only in
            // which view-model call, and so which observer and task, handles the result.
            mViewModel.getFanRanking(true, mUserId, mStarId, mPageController.currentPage, 30)
        } else {
            LogUtil.w(TAG, "22222222222222222222222222222222")
            mViewModel.getTraineeFanRanking(true, mUserId, mStarId, mPageController.currentPage, 30)
        }
    }

    override fun initData() {
        intent.run {
            mStarId = getIntExtra(STAR_ID, 0)
            // Missing extras give 0, which means star ranking and star id 0.
            mRankingType = getIntExtra(RANKING_TYPE, 0)
        }
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = sp.getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(FanRankingListActivityViewModel::class.java)
        mViewModel.run {
            // Here each call passes false with zero values and its returned LiveData is observed;
            // the calls that carry real ids and pages pass true.
            getFanRanking(false, 0, 0, 0, 0).observe(this@FanRankingListActivity, FanRankingResponseObserver(this@FanRankingListActivity))
            getTraineeFanRanking(false, 0, 0, 0, 0).observe(this@FanRankingListActivity, TraineeFanRankingResponseObserver(this@FanRankingListActivity))
            // Any response hides the loader and shows its message; only a successful one marks
            // mFanRanking as followed and redraws its row, found by its position in mList.
            followStar(false, 0, 0).observe(this@FanRankingListActivity, Observer {
                LatteLoader.stopLoading()
                if (it != null) {
                    showToast(this@FanRankingListActivity, it.msg ?: "")
                    if (it.success) {
                        mFanRanking?.run {
                            isFollowed = true
                            mAdapter.notifyItemChanged(mList.indexOf(this))
                        }
                    }
                }
            })
            // Mirror of the follow observer, clearing the followed flag on success.
            unfollowStar(false, 0, 0).observe(this@FanRankingListActivity, Observer {
                LatteLoader.stopLoading()
                if (it != null) {
                    showToast(this@FanRankingListActivity, it.msg ?: "")
                    if (it.success) {
                        mFanRanking?.run {
                            isFollowed = false
                            mAdapter.notifyItemChanged(mList.indexOf(this))
                        }
                    }
                }

            })

        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the slide-down exit animation after the default back handling.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtCancel -> {
                // Cancel closes the screen with the same exit animation as the back button.
                finish()
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
            }
        }
    }

    private lateinit var mReceiver: MyReceiver

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initExtraView; mReceiver is lateinit, so this relies on
        // initExtraView having run.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(mReceiver)
    }

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both actions are handled alike, since the extras carry the fan id and the new
            // followed state.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_FOLLOW_FAN", "com.caldalix.eentertainment.ON_UNFOLLOW_FAN" -> {
                    mDetailFan?.run {
                        val isFollowed = intent.getBooleanExtra("IK_FAN_IS_FOLLOWED", false)
                        val fanId = intent.getIntExtra("IK_FAN_ID", 0)
                        // Updates only when the broadcast concerns the last detailed fan and the
                        // state actually differs, so repeated broadcasts cause no redraw; for
                        // example a fan with userId 42 shown as not followed becomes followed on a
                        // broadcast carrying id 42 and true.
                        if (userId == fanId && this.isFollowed != isFollowed) {
                            this.isFollowed = isFollowed
                            mAdapter.notifyItemChanged(mList.indexOf(this))

                        }
                    }

                }


            }
        }

    }
}
