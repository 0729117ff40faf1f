/*
 * Base screen for a paged news list of one section, whose number subclasses supply. initData reads
 * the stored user id, creates the view model, subscribes NewsListObserver and DetailObserver to
 * its two LiveData streams and registers a local broadcast receiver. mViewModel is assigned only
 * there, so searchForMore and the video click path depend on initData having run. Tapping an item
 * either remembers it for read-count updates or opens a video, checks access first, or sends the
 * user to login.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.viewmodel.TraineeNewsListBaseActivityViewModel
import com.caldalix.eentertainment.ui.LoginActivity
import com.caldalix.eentertainment.ui.VideoDetailActivity
import com.caldalix.ui.loader.LatteLoader

abstract class TraineeNewsListBaseActivity : RefreshPagingBaseActivity<News>(){

    protected var mUserId: Int = 0

    /**
     * Video last tapped, kept so DetailObserver can open it once access is confirmed.
     */
    internal var mGoToVideo: News? = null
    /**
     * Last tapped item with layout id 1, matched against ON_READ_NEWS broadcasts.
     */
    private var mTargetNews: News? = null
    private lateinit var mViewModel: TraineeNewsListBaseActivityViewModel
    internal lateinit var mAdapter: NewsAdapter2
    private lateinit var mReceiver: MyReceiver

    override fun getMLayoutResId() = R.layout.common_activity_refresh_paging_list

    override fun setLayoutManagerAndAdapter() {
        // The click lambda branches on layoutId. A value of 1 only records the item, 2 handles a
        // video, and any other value is ignored.
        mAdapter = NewsAdapter2(mList, resources.displayMetrics.widthPixels){ news ->
            when(news.layoutId){
                1 -> mTargetNews = news

                2 -> {
                    mGoToVideo = news
                    if(news.isFree){
                        goToVideo(news)
                    }
                    else {
                        // Non-free videos need a logged-in user whose access is checked first
                        val userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
                        // A stored id of 0 or less counts as logged out, which opens login instead
                        // of the access check.
                        if(userId > 0){
                            // DetailObserver stops this loader when the getIsFree result arrives.
                            LatteLoader.showLoading(this)
                            mViewModel.getIsFree(true, news.id, userId)
                        }
                        else{
                            startActivity(Intent(this, LoginActivity::class.java))
                            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                        }
                    }
                }
                else -> {}
            }
        }
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Requests 10 items for the current page of this section.
        mViewModel.getNews(true, getMSectionName(), mPageController.currentPage, 10, mUserId)
    }

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        val viewModel = ViewModelProviders.of(this)[TraineeNewsListBaseActivityViewModel::class.java]

        // These calls pass false and zeros, unlike the click and paging calls that pass true with
        // real values. Their returned LiveData is what the observers watch.
        val newsLiveData = viewModel.getNews(false, 0, 0, 0, 0)
        newsLiveData.observe(this, NewsListObserver(this))

        val detailLiveData = viewModel.getIsFree(false, 0, 0)
        detailLiveData.observe(this, DetailObserver(this))

        mViewModel = viewModel

        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_READ_NEWS")
        // Paired with the unregister in onDestroy, so the receiver is active only while the
        // activity lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    /**
     * Opens the player with URL, id, title and like count as extras under fixed string keys.
     */
    internal fun goToVideo(bean: News){
        startActivity(Intent(this, VideoDetailActivity::class.java).apply {
            putExtra("VIDEO_URL", bean.videoUrl)
            putExtra("CONTENT_ID", bean.id)
            putExtra("VIDEO_TITLE", bean.title)
            putExtra("LIKE_COUNT", bean.likeCount)
        })
    }

    /**
     * Section number sent with every page request.
     */
    abstract fun getMSectionName(): Int

    private inner class MyReceiver : BroadcastReceiver(){
        override fun onReceive(p0: Context?, intent: Intent?) {
            when(intent?.action){
                "com.caldalix.eentertainment.ON_READ_NEWS" -> {
                    val targetNews = mTargetNews
                    if(targetNews != null){
                        // Updates only when the broadcast's IK_NEWS_ID equals the remembered
                        // item's id; a missing extra reads as 0. The read count comes from
                        // IK_NEWS_HIT, and only that row is redrawn.
                        if(intent != null && intent.getIntExtra("IK_NEWS_ID", 0) == targetNews.id){
                            targetNews.read = intent.getIntExtra("IK_NEWS_HIT", 0)
                            mAdapter.notifyItemChanged(mList.indexOf(targetNews))
                        }
                    }
                }
            }
        }
    }
}
