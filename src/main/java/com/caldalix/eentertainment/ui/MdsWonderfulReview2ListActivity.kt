/*
 * Shows a paged list of review videos and opens a chosen one in a video detail screen, checking
 * membership first when the item is not free. Responses from the view model's review call are
 * turned into display items on an AsyncTask, then replace the list on the first page or are
 * appended on later pages. A click stores the item in mGoToVideo before asking the view model
 * whether the user may watch it. The membership observer then reads that stored item, so the click
 * must always set it first.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MdsWonderfulReview2
import com.caldalix.eentertainment.data.adapter.MdsWonderfulReview2Adapter
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.viewmodel.MdsWonderfulReview2ListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.toDuration
import com.caldalix.ui.loader.LatteLoader

/**
 * 精彩回顾2
 */
class MdsWonderfulReview2ListActivity : RefreshPagingBaseActivity<MdsWonderfulReview2>() {
    lateinit var mAdapter: MdsWonderfulReview2Adapter
    private var mUserId = 0
    private lateinit var mViewModel: MdsWonderfulReview2ListActivityViewModel
    /**
     * Last clicked item, kept so the membership observer knows which video to open once the check
     * returns.
     */
    var mGoToVideo: MdsWonderfulReview2? = null

    override fun getMLayoutResId(): Int {
        return R.layout.common_activity_refresh_paging_list
    }

    override fun initExtraView() {
        mTvToolbarTitle?.text = "精彩回顾"
    }

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(MdsWonderfulReview2ListActivityViewModel::class.java)
        // Every review response passes through this observer; searchForMore requests pages with
        // size 10 and the user id.
        mViewModel.getReview(false, 0, 0, 0).observe(this, Observer { response ->
            stopRefreshing()
            if (response != null && response.success) {
                // Page count comes from each successful response, so the page controller learns
                // where paging ends.
                mPageController.totalPages = response.totalPage
                val data = response.data
                if (data != null) {
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetCommoncontentListModel>, Void, List<MdsWonderfulReview2>>() {
                        override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<MdsWonderfulReview2> {
                            val list = ArrayList<MdsWonderfulReview2>()
                            // Null entries in the response list are skipped rather than mapped.
                            p0[0]?.forEach {
                                it?.let {
                                    // Image falls back from hp to vp to picUrl, then to an empty
                                    // string; for example hp null and vp set gives vp. An item
                                    // counts as free only when isShowForVip is 0, so a value of 1
                                    // needs the membership check.
                                    list.add(MdsWonderfulReview2(it.hp ?: it.vp ?: it.picUrl ?: "",
                                            it.title ?: "精彩回顾",
                                            it.createTime ?: "",
                                            it.author ?: "",
                                            it.hits,
                                            it.videoUrl ?: "",
                                            it.contentId,
                                            it.likes,
                                            it.isShowForVip == 0,
                                            it.videoTime.toDuration()))
                                }
                            }
                            return list
                        }

                        override fun onPostExecute(result: List<MdsWonderfulReview2>?) {
                            result?.let {
                                // The first page replaces the list and redraws everything. A later
                                // page is appended with a range insert: 10 items already shown
                                // plus 10 new gives notifyItemRangeInserted(10, 10). An empty
                                // later page changes nothing.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(result)
                                    mLoadingLayout1?.showContent()
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else if (!result.isEmpty()) {
                                    val oldSize: Int = mList.size
                                    mList.addAll(result)
                                    mAdapter.notifyItemRangeInserted(oldSize, result.size)
                                }
                            }
                        }
                    }.execute(data)
                }
            }
        })
        mViewModel.getIsFree(false, 0, 0).observe(this, Observer {
            // Ends the loader that the click handler shows before calling getIsFree.
            LatteLoader.stopLoading()
            if (it != null) {
                // The dialog cannot be dismissed by tapping outside it, so the user must pick a
                // button; confirming opens the renewal screen.
                if (!it.isShow) {//不是vip用户
                    AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false)
                            .setPositiveButton("确定") { _, _ ->
                                val intent = Intent(this, VipRenewalFeeActivity::class.java)
                                startActivity(intent)
                            }
                            .setNegativeButton("取消") { _, _ -> }
                            .show()
                } else {
                    // Does nothing if no item has been clicked yet.
                    mGoToVideo?.let {
                        goToVideo(it)
                    }
                }
            }
        })
    }

    override fun setLayoutManagerAndAdapter() {
        // Free items open at once. Other items need a stored user id above 0 before the membership
        // check is sent; without one the login screen slides up instead.
        mAdapter = MdsWonderfulReview2Adapter(mList) {
            mGoToVideo = it
            if (it.isFree) {
                goToVideo(it)
            } else {
                // The user id is read again at click time rather than taken from mUserId, so a
                // login made after this screen opened is used.
                val userId: Int = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
                if (userId > 0) {
                    LatteLoader.showLoading(this)
                    mViewModel.getIsFree(true, it.id, userId)
                } else {
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }
            }
        }
        with(mRecyclerView1) {
            layoutManager = LinearLayoutManager(this@MdsWonderfulReview2ListActivity)
            adapter = mAdapter
        }
    }

    override fun searchForMore() {
        mViewModel.getReview(true, mPageController.currentPage, 10, mUserId)
    }

    internal fun goToVideo(bean: MdsWonderfulReview2) {
        val intent = Intent(this, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        startActivity(intent)
    }
}
