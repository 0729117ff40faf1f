/*
 * Shows a refreshable, paged list of trainee videos and opens a video on tap, asking the server
 * about access for videos that are not free. initData sets up two observers on the view model. The
 * first maps each page of content models into News items on a background AsyncTask, then replaces
 * or extends mList. The second handles the answer of the access check. The adapter's click
 * callback stores the tapped item in mGoToVideo so that the access observer can open it later.
 * initData must run before searchForMore or any click, since both use the lateinit mViewModel.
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
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.TraineeVideoAdapter
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.viewmodel.TraineeVideoListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.ui.loader.LatteLoader

class TraineeVideoListActivity : RefreshPagingBaseActivity<News>() {

    override fun getMLayoutResId(): Int {
        return R.layout.common_activity_refresh_paging_list
    }

    /**
     * Assigned in initData; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: TraineeVideoListActivityViewModel

    /**
     * Read once in initData from default preferences, falling back to 0 when nothing is stored,
     * and sent with every page request.
     */
    private var mUserId: Int = 0

    internal lateinit var mAdapter: TraineeVideoAdapter

    /**
     * Last tapped item, kept so the getIsFree observer knows which video to open after the server
     * answers; each tap overwrites it, so only the latest tap is opened.
     */
    internal var mGoToVideo: News? = null

    override fun initExtraView() {
        mTvToolbarTitle?.text = "练习生视频"
    }

    override fun setLayoutManagerAndAdapter() {
        // Free items open at once. For the rest, the stored user id decides between an access
        // request to the server and the login screen.
        mAdapter = TraineeVideoAdapter(mList) {
            mGoToVideo = it
            if (it.isFree)
                goToVideo(it)
            else {
                // Read again here instead of using mUserId, so a login made after initData is
                // seen; 0 or any negative value counts as not logged in.
                val userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
                if (userId > 0) {
                    // The loader shown here is dismissed by the getIsFree observer when a response
                    // arrives.
                    LatteLoader.showLoading(this)
                    mViewModel.getIsFree(true, it.id, userId)
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }
            }
        }

        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        //6练习生视频
        mViewModel.getNews(true, 6, mPageController.currentPage, 10, mUserId)
    }

    override fun initData() {

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        // Both LiveData results are observed with this activity as lifecycle owner. The calls here
        // pass false and zero arguments, while searchForMore and the click callback call the same
        // methods with true and real values.
        mViewModel = ViewModelProviders.of(this).get(TraineeVideoListActivityViewModel::class.java).also { vm ->
            vm.getNews(false, 0, 0, 0, 0)
                    .observe(this@TraineeVideoListActivity, Observer { response ->
                        stopRefreshing()
                        // A null or unsuccessful response only stops the refresh indicator,
                        // leaving mList and the page count unchanged.
                        if (response?.success == true) {
                            mPageController.totalPages = response.totalPage
                            response.data?.let { list ->
                                @Suppress("StaticFieldLeak")
                                object : AsyncTask<List<GetCommoncontentListModel>, Void, List<News>>() {
                                    // Runs off the main thread and uses only args[0], skipping
                                    // null entries. Missing strings become empty strings,
                                    // contentType 2 stays 2 while every other value becomes 1, and
                                    // the duration is always "0:00".
                                    override fun doInBackground(vararg args: List<GetCommoncontentListModel>): List<News> {
                                        return ArrayList<News>().also { result ->
                                            args[0]?.forEach {
                                                if (it != null)
                                                    it.apply {
                                                        result.add(News(
                                                                if (contentType == 2) 2 else 1,
                                                                contentId,
                                                                hp.toString(),
                                                                title ?: "",
                                                                summary ?: "",
                                                                hits,
                                                                count,
                                                                createTime ?: "",
                                                                "0:00",
                                                                0,
                                                                author ?: "",
                                                                isShowForVip == 0,
                                                                videoUrl?:"",
                                                                isLike,
                                                                likes
                                                        ))
                                                    }
                                            }
                                        }
                                    }

                                    // Runs on the main thread, so mList and the adapter can be
                                    // changed here.
                                    override fun onPostExecute(newList: List<News>?) {
                                        newList?.let {
                                            // The first page replaces the whole list and shows the
                                            // content. A later page is appended only when it has
                                            // items, so an empty last page changes nothing.
                                            if (mPageController.isFirstPage) {
                                                mList.clear()
                                                mList.addAll(it)
                                                mLoadingLayout1?.showContent()
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            } else if (it.isNotEmpty()) {
                                                // Example: with 10 rows shown and a new page of 10,
                                                // index is 10 and rows 10 to 19 are announced as
                                                // inserted.
                                                val index = mList.size
                                                mList.addAll(it)
                                                mAdapter.notifyItemRangeInserted(index, it.size)
                                            }
                                        }
                                    }
                                }.execute(list)
                            }
                        }
                    })
            vm.getIsFree(false, 0, 0)
                    .observe(this, Observer { response ->
                        LatteLoader.stopLoading()
                        response?.let {
                            // isShow true opens the stored item. Otherwise a non-cancelable dialog
                            // offers the VIP renewal screen, and its cancel button only closes it.
                            if (it.isShow)
                                mGoToVideo?.let { goToVideo(it) }
                            else {
                                AlertDialog.Builder(this)
                                        .setTitle("提示")
                                        .setMessage("您需要开通会员才能观看")
                                        .setCancelable(false)
                                        .setPositiveButton("确定") { _, _ ->
                                            startActivity(Intent(this, VipRenewalFeeActivity::class.java))
                                        }
                                        .setNegativeButton("取消") { _, _ -> }
                                        .show()
                            }
                        }
                    })
        }
    }

    /**
     * Passes the video's URL, id, title and like count as string-keyed extras to the detail
     * screen.
     */
    internal fun goToVideo(bean: News) {
        val intent = Intent(this, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        startActivity(intent)
    }
}
