/*
 * Lists video news for one star as a paged list. getNews results are converted from
 * GetStarNewsModel into News on an AsyncTask and then shown through NewsAdapter2. Tapping an item
 * opens VideoDetailActivity directly when it is free; otherwise a logged-in user triggers
 * getIsFree, whose observer shows a membership dialog or opens the saved item. Both observers and
 * a local broadcast receiver are registered in initExtraView, and the receiver is removed in
 * onDestroy. The receiver updates the read count of the last tapped item.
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
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetStarNewsModel
import com.caldalix.eentertainment.data.viewmodel.StarVideoFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.toDuration
import com.caldalix.ui.loader.LatteLoader

/**
 * Also acts as a ScrollableHelper container, so an enclosing scrollable layout can find the
 * RecyclerView through getScrollableView.
 */
class StarVideoFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {

    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    private lateinit var mAdapter: NewsAdapter2

    private lateinit var mViewModel: StarVideoFragmentViewModel

    /**
     * Passes the URL, id, title and like count that VideoDetailActivity reads back under these
     * extra keys.
     */
    private fun goToVideo(bean: News) {
        startActivity(Intent(mContext, VideoDetailActivity::class.java).apply {
            putExtra("VIDEO_URL", bean.videoUrl)
            putExtra("CONTENT_ID", bean.id)
            putExtra("VIDEO_TITLE", bean.title)
            putExtra("LIKE_COUNT", bean.likeCount)
        })
    }

    /**
     * Taken from the "STAR_ID" argument; Bundle.getInt yields 0 if it is missing.
     */
    private var mStarId = 0
    private var mUserId = 0
    /**
     * Last tapped item, kept so the getIsFree observer knows which video to open once access is
     * confirmed.
     */
    var mGoToVideo: News? = null
    override fun initExtraView() {
        arguments?.apply {
            mStarId = getInt("STAR_ID")
        }
        // Read once here for paging requests; 0 when no user id is stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        // Pull-to-refresh is off and nested scrolling is disabled, leaving scrolling to the
        // enclosing scrollable container.
        mSrl1.setEnableRefresh(false)
        mRecyclerView1.isNestedScrollingEnabled = false
        mViewModel = ViewModelProviders.of(this).get(StarVideoFragmentViewModel::class.java)
        // The observer is attached here with all-zero arguments; the page loads that feed it come
        // from searchForMore, which passes true, the star id and a page size of 10.
        mViewModel.getNews(false, 0, 0, 0, 0, 0, 0).observe(this, Observer {
            stopRefreshing()
            // A null result only stops the refresh indicator and leaves the list as it is.
            if (it == null) return@Observer
            if (it.success) {
                // totalPages is updated before conversion, so the page controller knows the limit
                // while the background task runs.
                mPageController.totalPages = it.totalPage
                it.data?.let {
                    // Converts the server models into News items off the main thread
                    object : AsyncTask<List<GetStarNewsModel>, Void, List<News>>() {
                        /**
                         * Null entries are skipped and null strings become "". contentType 2 maps
                         * to layoutId 2, and any other value maps to 1. isShowForVip 0 marks the
                         * item free. For example, contentType 3 with isShowForVip 1 gives layoutId
                         * 1 and a non-free item.
                         */
                        override fun doInBackground(vararg params: List<GetStarNewsModel>?): List<News>? {
                            return arrayListOf<News>().apply {
                                params[0]?.forEach {
                                    it?.let {
                                        add(News(
                                                layoutId = if (it.contentType == 2) 2 else 1,
                                                id = it.contentId,
                                                img = it.hp.toString(),
                                                title = it.title ?: "",
                                                summary = it.summary ?: "",
                                                read = it.hits,
                                                favorite = 0,
                                                time = it.createTime ?: "",
                                                duration = it.videoTime.toDuration(),
                                                play = 0,
                                                author = it.author ?: "",
                                                isFree = it.isShowForVip == 0,
                                                videoUrl = it.videoUrl ?: "",
                                                isLike = it.isLike,
                                                likeCount = it.likes
                                        ))
                                    }
                                }
                            }
                        }

                        /**
                         * The first page replaces the whole list. Later pages are appended with a
                         * range insert, so 10 existing items plus 10 new ones notify insertion at
                         * position 10 with count 10. An empty later page changes nothing.
                         */
                        override fun onPostExecute(result: List<News>?) {
                            result?.let {
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(result)
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    if (it.isNotEmpty()) {
                                        val oldCount = mList.size
                                        mList.addAll(result)
                                        mAdapter.notifyItemRangeInserted(oldCount, result.size)
                                    }
                                }
                            }
                        }
                    }.execute(it)
                }
            } else {
                // A failed first page clears the list and shows the empty content. A failure on a
                // later page keeps the items already loaded.
                if (mPageController.isFirstPage) {
                    mList.clear()
                    displayContent()
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
        // The loader is stopped on every response, including null. When isShow is false, a
        // non-cancelable dialog offers the VIP renewal screen. Otherwise the item saved in
        // mGoToVideo is opened.
        mViewModel.getIsFree(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.apply {
                if (!isShow) {
                    AlertDialog
                            .Builder(mContext)
                            .setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false)
                            .setPositiveButton("确定") { _, _ ->
                                startActivity(Intent(mContext, VipRenewalFeeActivity::class.java))
                            }
                            .setNegativeButton("取消") { _, _ -> }
                            .show()
                } else {
                    mGoToVideo?.let {
                        goToVideo(it)
                    }
                }
            }
        })

        // Registered with LocalBroadcastManager; this must stay paired with the unregister in
        // onDestroy.
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.ON_READ_NEWS")
        }
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // Every tap records the item in both mGoToVideo and mTargetNews. Free items open
        // immediately. A non-free item checks access only when the host StarDetailActivity reports
        // a login, reading the user id fresh. Otherwise the tap does nothing further.
        mAdapter = NewsAdapter2(mList, resources.displayMetrics.widthPixels) {
            mGoToVideo = it
            mTargetNews = it
            if (it.isFree)
                goToVideo(it)
            else {
                if ((activity as? StarDetailActivity)?.isLogin() == true) {
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    LatteLoader.showLoading(mContext)
                    mViewModel.getIsFree(true, it.id, userId)
                }
            }
        }
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Extra data loading is handled by a refresh of the paged list.
     */
    override fun getExtraData() {
        refresh()
    }

    /**
     * Requests the current page of 10 items for this star with content type 2. Results arrive in
     * the getNews observer set up in initExtraView.
     */
    override fun searchForMore() {
        mViewModel.getNews(true, mStarId, 2, mPageController.currentPage, 10, mUserId, 0)
    }

    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    private lateinit var mReceiver: MyReceiver

    /**
     * Only this item, the last one tapped, is updated by read-count broadcasts.
     */
    private var mTargetNews: News? = null

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    if (mTargetNews == null) {
                        return
                    }
                    // Missing extras default to 0. The hit count is applied only when the
                    // broadcast id matches the tapped item, and the adapter position is found by
                    // indexOf in mList.
                    if (intent.getIntExtra("IK_NEWS_ID", 0) == mTargetNews?.id) {
                        mTargetNews?.let {
                            it.read = intent.getIntExtra("IK_NEWS_HIT", 0)
                            mAdapter.notifyItemChanged(mList.indexOf(it))
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters the receiver added in initExtraView, so broadcasts no longer reach this
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
