/*
 * Shows recommended videos in a refreshable, paged list backed by
 * RecommendVideoListActivityViewModel. initData attaches two LiveData observers. The list observer
 * converts network models to RecommendVideo items on an AsyncTask, then replaces or appends to
 * mList. The access observer answers the paid-video check. A click opens a free video at once.
 * Otherwise the stored user id decides between an access request and the login screen, and
 * mGoToVideo remembers the clicked item so the access observer can open it. initData must run
 * before any click or paging, because it assigns mViewModel.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RecommendVideo
import com.caldalix.eentertainment.data.adapter.RecommendVideoAdapter
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.viewmodel.RecommendVideoListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.toDuration
import com.caldalix.ui.loader.LatteLoader

class RecommendVideoListActivity : RefreshPagingBaseActivity<RecommendVideo>() {

    /**
     * Set from preferences in initData, defaulting to 0 when no user id is stored, and sent with
     * every paging request.
     */
    private var mUserId=0

    /**
     * Assigned only at the end of initData. Clicks or searchForMore before that throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: RecommendVideoListActivityViewModel

    override fun initExtraView() {
        mTvToolbarTitle?.text = "推荐视频"
    }

    lateinit var mAdapter: RecommendVideoAdapter

    override fun setLayoutManagerAndAdapter() {
        mAdapter = RecommendVideoAdapter(
            mList, resources.displayMetrics.widthPixels
        ) {
            // Stored before the branch, so the access observer can open this item once the check
            // answers.
            mGoToVideo=it
            if (it.isFree) {
                goToVideo(it)
            } else {
                // Read at click time rather than taken from mUserId, so an id stored after
                // initData ran is seen here.
                val userId =

                    PreferenceManager.getDefaultSharedPreferences(this@RecommendVideoListActivity)
                        .getInt("PK_USER_ID", 0)
                // Only a positive id triggers the server check. Zero, the default when nothing is
                // stored, leads to the login screen instead.
                if (userId>0){
                    // The access observer in initData dismisses this loader when the answer
                    // arrives.
                    LatteLoader.showLoading(this@RecommendVideoListActivity)
                    mViewModel.getIsFree(
                        true,
                        it.id,
                        userId
                    )
                }else{
                    val intent = Intent(this@RecommendVideoListActivity, LoginActivity::class.java)
                    startActivity(intent)
                    this@RecommendVideoListActivity.overridePendingTransition(
                        R.anim.slide_up_enter_fast,
                        R.anim.stay_still
                    )
                }

            }

        }
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Requests 10 items for the page mPageController reports, using the user id captured in
        // initData.
        mViewModel.getVideo(true, mPageController.getCurrentPage(), 10,mUserId)
    }

    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        mUserId =
            PreferenceManager.getDefaultSharedPreferences(this@RecommendVideoListActivity)
                .getInt("PK_USER_ID", 0)
        val model = ViewModelProviders.of(this).get(RecommendVideoListActivityViewModel::class.java)
        // Called with false and zero arguments only to get the LiveData. This observer handles
        // every list response it emits, including those from searchForMore.
        model.getVideo(false, 0, 0,0)
            .observe(this, object : Observer<GetCommoncontentListResponse> {
                override fun onChanged(newData: GetCommoncontentListResponse?) {
                    stopRefreshing()
                    // Null or unsuccessful responses only stop the refresh indicator and leave the
                    // list untouched.
                    newData?.takeIf { it.success }?.let {
                        // Total pages are recorded before conversion so the page controller can
                        // tell when no pages remain.
                        mPageController.setTotalPages(it.totalPage)
                        it.data?.let { dataList ->
                            object : AsyncTask<List<GetCommoncontentListModel>, Void, List<RecommendVideo>>() {
                                // Null beans are skipped. The image falls back from hp to vp to
                                // picUrl to "". For example, hp null with vp "a.jpg" gives
                                // "a.jpg". An item counts as free when isShowForVip is 0.
                                override fun doInBackground(vararg p0: List<GetCommoncontentListModel>): List<RecommendVideo> {
                                    val tempList = mutableListOf<RecommendVideo>()
                                    p0[0]?.let {
                                        for (bean in it) {
                                            bean?.let {
                                                tempList.add(
                                                    RecommendVideo(
                                                        it.contentId,
                                                        it.hp ?: it.vp ?: it.picUrl ?: "",
                                                        it.title ?: "",
                                                        it.updateTime ?: "",
                                                        it.author ?: "",
                                                        it.hits,
                                                        it.videoUrl ?: "",
                                                        it.likes,
                                                        it.isShowForVip == 0,
                                                        bean.videoTime.toDuration()
                                                    )
                                                )
                                            }
                                        }
                                    }
                                    return tempList
                                }

                                // Runs on the main thread, so mList and the adapter are only
                                // touched there. The first page replaces everything and redraws. A
                                // later page appends: with 10 items shown and 10 new ones, the
                                // insert is notified at position 10 with count 10. An empty later
                                // page changes nothing.
                                override fun onPostExecute(result: List<RecommendVideo>?) {
                                    result?.let {
                                        if (mPageController.isFirstPage()) {
                                            mList.clear()
                                            mList.addAll(it)
                                            mLoadingLayout1?.showContent()
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else if (it.isNotEmpty()) {
                                            val newStartPosition = mList.size
                                            mList.addAll(it)
                                            mAdapter.notifyItemRangeInserted(
                                                newStartPosition,
                                                it.size
                                            )
                                        }
                                    }
                                }
                            }.execute(dataList)
                        }
                    }
                }
            })

        // Handles the access answer. If not allowed, a non-cancelable dialog offers the VIP
        // renewal screen or a no-op dismiss. If allowed, the remembered video opens.
        model.getIsFree(false,0,0).observe(this,object :Observer<GetCommoncontentDetilResponse>{
            override fun onChanged(t: GetCommoncontentDetilResponse?) {
                // Stops the loader shown by the click handler whatever the response, including
                // null.
                LatteLoader.stopLoading()
                t?.let {
                    if (!it.isShow){
                        AlertDialog.Builder(this@RecommendVideoListActivity).setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false).setPositiveButton("确定",object :DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    Intent(
                                        this@RecommendVideoListActivity,
                                        VipRenewalFeeActivity::class.java
                                    ).apply {

                                        this@RecommendVideoListActivity.startActivity(this)
                                    }
                                }
                            }).setNegativeButton("取消",NoOpDialogClickListener).show()
                    }else{
                        // Uses the item stored by the most recent click. If no click has been
                        // recorded, nothing opens.
                        mGoToVideo?.let { video->
                            goToVideo(video)
                        }
                    }
                }
            }
        })
        // Assigned after both observers are attached, so any result triggered through mViewModel
        // reaches an observer.
        mViewModel = model
    }

    /**
     * Most recently clicked item, overwritten on each click and never cleared.
     */
    private var mGoToVideo:RecommendVideo?=null
    /**
     * Opens VideoDetailActivity with the URL, content id, title and like count under fixed string
     * keys that the detail screen must read by the same names.
     */
    fun goToVideo(bean: RecommendVideo) {
        Intent(this@RecommendVideoListActivity, VideoDetailActivity::class.java).apply {
            putExtra(
                "VIDEO_URL",
                bean.videoUrl
            )
            putExtra(
                "CONTENT_ID",
                bean.id
            )
            putExtra(
                "VIDEO_TITLE",
                bean.title
            )
            putExtra(
                "LIKE_COUNT",
                bean.likeCount
            )
            startActivity(this)
        }

    }

    /**
     * Uses the shared refresh-and-paging list layout, which supplies mRecyclerView1 and the
     * loading views.
     */
    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list
}
