/*
 * Shows a paged list of one star's news videos and opens a video detail screen when an item is
 * tapped. initExtraView reads the star and user ids and subscribes NewsObserver and FreeObserver
 * to the view model. searchForMore then requests pages, and NewsObserver hands their results to
 * NewsLoadTask. A tap on a free item opens the video at once, while a paid item is remembered in
 * mGoToVideo and checked through getIsFree; FreeObserver uses the answer to open it or to prompt
 * for membership. mViewModel is lateinit, so searchForMore and taps need initExtraView to have run
 * first.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.viewmodel.TraineeVideoFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.ui.loader.LatteLoader

class TraineeVideoFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {

    private var mStarId: Int = 0

    private var mUserId: Int = 0

    lateinit var mAdapter: NewsAdapter2

    private lateinit var mViewModel: TraineeVideoFragmentViewModel

    override fun initExtraView() {
        // Without arguments the star id stays 0.
        arguments?.let { mStarId = it.getInt("STAR_ID") }
        // A missing stored user id yields 0.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        mSrl1.setEnableRefresh(false)
        mRecyclerView1.isNestedScrollingEnabled = false
        val viewModel = ViewModelProviders.of(this).get(TraineeVideoFragmentViewModel::class.java)
        // Calls with `false` only obtain the LiveData to observe; the actual requests are made later
        viewModel.getNews(false, 0, 0, 0, 0, 0, 0).observe(this, NewsObserver(this))
        viewModel.getIsFree(false, 0, 0).observe(this, FreeObserver(this))
        mViewModel = viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    override fun setLayoutManagerAndAdapter() {
        val dm = resources.displayMetrics
        // The item is stored before branching so FreeObserver can open the same item after the
        // check.
        val body: (News) -> Unit = { news: News ->
            mGoToVideo = news
            if (news.isFree) {
                goToVideo(news)
            } else {
                val activity = activity
                // Taps on paid items do nothing unless the host is a logged-in
                // TraineeDetailActivity.
                if (activity is TraineeDetailActivity && activity.isLogin()) {
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    LatteLoader.showLoading(mContext)
                    // The reply arrives at FreeObserver, which stops this loader.
                    mViewModel.getIsFree(true, news.id, userId)
                }
            }
        }
        // The adapter shares mList, which NewsLoadTask fills, and also receives the screen width
        // in pixels.
        mAdapter = NewsAdapter2(mList, dm.widthPixels, body)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        // Requests the page mPageController currently points to for this star and user; the
        // response goes to NewsObserver.
        mViewModel.getNews(true, mStarId, 2, mPageController.currentPage, 10, mUserId, 1)
    }

    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1
    }

    /**
     * Set by taps and read by FreeObserver after a membership check.
     */
    var mGoToVideo: News? = null

    /**
     * Passes the URL, id, title and like count as extras to VideoDetailActivity.
     */
    internal fun goToVideo(bean: News) {
        val intent = Intent(mContext, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        startActivity(intent)
    }
}
