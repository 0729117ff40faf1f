/*
 * Shows search results for a keyword in a two-column grid that loads more pages when the user
 * scrolls to the bottom. initViews binds the views, builds the adapter and grid, wires load-more
 * to searchForMore and calls refresh. searchForMore picks one of three view-model queries by the
 * search type read from the intent. initData reads the type, keyword and stored user id, then
 * observes the view model's result streams, which append to the shared mList and redraw the
 * adapter. Tapping an item does one of three things: it opens the video screen directly, asks the
 * view model whether the user may watch it, or sends a signed-out user to login.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.SearchResult
import com.caldalix.eentertainment.data.adapter.SearchResultAdapter2
import com.caldalix.eentertainment.data.viewmodel.SearchResultActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.RefreshAction
import com.caldalix.ui.loader.LatteLoader

class SearchResultActivity : RefreshPagingBaseActivity<SearchResult>() {


    /**
     * Assigned at the end of initData and used by the item click handler and by searchForMore.
     */
    private lateinit var mViewModel: SearchResultActivityViewModel
    private lateinit var mAdapter: SearchResultAdapter2
    /**
     * Selects the query in searchForMore: 0 is nearby shops, 1 is stars and 2 is new media. Any
     * other value sends no request.
     */
    private var mSearchType: Int = 0
    private var mKeyword = ""
    private var mUserId = 0
    /**
     * Holds the last tapped paid item so the getIsFree observer can open it once the response
     * allows viewing.
     */
    internal var mGoToVideo: SearchResult? = null


    override fun initExtraView() {
        mTvToolbarTitle?.text = "搜索结果"
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = SearchResultAdapter2(
            mList,
            resources.displayMetrics.widthPixels
        ) { bean ->
            mGoToVideo = bean
            // Free items skip the access check. Paid items need a stored user id above 0,
            // otherwise the login screen slides up.
            if (bean.isFree) {
                goToVideo(bean)
            } else {
                val userId = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getInt("PK_USER_ID", 0)
                if (userId > 0) {
                    LatteLoader.showLoading(this)
                    // Shows a loader that the getIsFree observer in initData stops when a response
                    // arrives.
                    mViewModel.getIsFree(true, bean.id, userId)
                } else {
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }
            }
        }

        mRecyclerView1.adapter = mAdapter

        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items with layoutId 6 take one of the two spans, so two of them sit side by
                // side. Every other layout fills the whole row.
                return if (mList[position].layoutId == 6) {
                    1
                } else {
                    2
                }
            }
        }

        mRecyclerView1.layoutManager = gridLayoutManager
    }

    override fun searchForMore() {
        mPageController.totalPages = 1
        when (mSearchType) {
            0 -> {
                mViewModel.getShopNearby(true, mKeyword, mUserId)
            }
            1 -> {
                mViewModel.getStar(true, mKeyword, mUserId)
            }
            2 -> {
                mViewModel.getNewMedia(true, mKeyword, mUserId)
            }
        }
    }

    override fun initData() {
        val intent = intent
        // The type defaults to 0, so a missing extra runs the nearby-shop query.
        mSearchType = intent.getIntExtra("SEARCH_TYPE", 0)
        mKeyword = intent.getStringExtra(KEYWORD)
        mUserId = PreferenceManager
            .getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)

        val viewModel = ViewModelProviders.of(this)
            .get(SearchResultActivityViewModel::class.java)

        // Each stream is observed once for the activity's lifetime. These calls pass false and
        // blank arguments, while searchForMore passes true with the real keyword and user id. Only
        // the star results clear mList on the first page; the other two streams always append.
        viewModel.getStar(false, "", 0).observe(this, Observer { list ->
            if (list != null) {
                if (mPageController.isFirstPage) {
                    mList.clear()
                }
                mList.addAll(list)
                stopRefreshing()
                mLoadingLayout1?.showContent()
                mAdapter.notifyDataSetChanged()
            }
        })

        viewModel.getNewMedia(false, "", 0).observe(this, Observer { list ->
            if (list != null) {
                mList.addAll(list)
                displayContent()
                mAdapter.notifyDataSetChanged()
            }
        })

        viewModel.getShopNearby(false, "", 0).observe(this, Observer { list ->
            if (list != null) {
                mList.addAll(list)
                displayContent()
                mAdapter.notifyDataSetChanged()
            }
        })

        viewModel.getIsFree(false, 0, 0)
            .observe(this, Observer { response ->
                LatteLoader.stopLoading()
                if (response != null) {
                    // When isShow is false, a non-cancelable dialog offers the membership renewal
                    // screen, and its negative button just closes it.
                    if (!(response.isShow)) {
                        AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false)
                            .setPositiveButton("确定") { dialog, which ->
                                val intent = Intent(this, VipRenewalFeeActivity::class.java)
                                startActivity(intent)
                            }
                            .setNegativeButton("取消") { dialog, which ->

                            }
                            .show()
                    } else {
                        // Copied to a local so the null check smart-casts it for goToVideo.
                        val bean = mGoToVideo
                        if (bean != null) {
                            goToVideo(bean)
                        }
                    }
                }
            })

        mViewModel = viewModel
    }

    override fun initViews() {
        mSrl1 = findViewById(R.id.srl1)
        mLoadingLayout1 = findViewById(R.id.loadingLayout1)
        mRecyclerView1 = findViewById(R.id.recyclerView1)

        // The views must be bound before the adapter and layout manager are attached, and refresh
        // runs last once everything is in place.
        initExtraView()
        setLayoutManagerAndAdapter()
        // Pull-to-refresh is off, so only load-more at the bottom fetches further pages. When the
        // controller has no next page, the footer shows the no-more-data state instead.
        mSrl1.setEnableRefresh(false)
        mSrl1.setOnLoadMoreListener { refreshLayout ->
            mRefreshAction = RefreshAction.LOAD_MORE
            if (mPageController.hasNextPage()) {
                mPageController.nextPage()
                searchForMore()
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }

        refresh()
    }

    fun goToVideo(bean: SearchResult) {
        // Passes the tapped item's URL, id, title and like count as extras.
        val intent = Intent(this, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        startActivity(intent)
    }

    companion object {
        /**
         * Intent extra key for the search keyword, read in initData.
         */
        const val KEYWORD = "KEYWORD"
        private const val TAG = "SearchResult"

    }

    override fun getMLayoutResId(): Int {
        // Shared paging layout that holds srl1, loadingLayout1 and recyclerView1, which are bound
        // in initViews.
        return R.layout.common_activity_refresh_paging_list
    }


}
