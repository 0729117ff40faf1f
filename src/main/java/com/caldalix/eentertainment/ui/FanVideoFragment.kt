/*
 * Shows a fan's videos in a paged RecyclerView that an outer scrollable layout drives, and checks
 * membership before opening a paid video. initExtraView reads the fan id and the stored user id,
 * then observes two view model streams. Page results are converted to News on a background task
 * and merged into mList. Free-check results either open the video or offer VIP signup. A tap
 * stores the item in mGoToVideo, so the free-check response, which arrives later, knows which
 * video to open.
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
import android.support.v7.widget.RecyclerView

import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.adapter.NewsAdapter2
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetUserHomePageNewsModel
import com.caldalix.eentertainment.data.net.GetUserHomePageNewsResponse
import com.caldalix.eentertainment.data.viewmodel.FanVideoFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.toDuration
import com.caldalix.ui.loader.LatteLoader

class FanVideoFragment : RefreshPagingBaseFragment<News>(), ScrollableHelper.ScrollableContainer {

    lateinit private var mAdapter: NewsAdapter2
    private var mFanId: Int = 0 //粉丝id
    private var mUserId: Int = 0 //用户id
    private lateinit var mViewModel: FanVideoFragmentViewModel
    /**
     * Holds the last tapped item; it is set before the free check so the getIsFree observer can
     * open it when viewing is allowed.
     */
    var mGoToVideo: News? = null

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    override fun initExtraView() {
        //获取参数
        arguments?.let {
            mFanId = it.getInt("FAN_ID")
        }
        val app = PreferenceManager.getDefaultSharedPreferences(mContext)
        mUserId = app.getInt("PK_USER_ID", 0)

        // Pull-to-refresh is off, and the list's own nested scrolling is disabled; the container
        // reaches the list through getScrollableView.
        mSrl1.setEnableRefresh(false)
        mRecyclerView1.isNestedScrollingEnabled = false

        val vm = ViewModelProviders.of(this).get(FanVideoFragmentViewModel::class.java)
        // Called here with false and zeros only to get the LiveData to observe; searchForMore
        // later calls getNews with true and real ids and ignores the return value, so page results
        // are expected to reach this observer.
        vm.getNews(false, 0, 0, 0, 0, 0)
            .observe(this, Observer { response: GetUserHomePageNewsResponse? ->
                stopRefreshing()
                //处理数据返回
                if (response != null && response.success) {
                    // Stores the server's page count in the page controller.
                    mPageController.totalPages = response.totalPage

                    // Conversion runs off the main thread; onPostExecute merges the result into
                    // mList.
                    response.data?.also { list ->
                        ConvertDataToListTask().execute(list)

                    }
                }
            })

        // The same pattern applies here: this registers the observer, and the adapter's click
        // handler makes the real call with true, the content id and the user id.
        vm.getIsFree(false, 0, 0).observe(
            this,
            Observer<GetCommoncontentDetilResponse?> { response ->
                LatteLoader.stopLoading()
                // A null response only stops the loader, with no dialog and no navigation.
                if (response != null) {
                    // When isShow is false, a dialog that cannot be cancelled opens
                    // VipRenewalFeeActivity on confirm, and the negative button only dismisses it.
                    if (!response.isShow) {
                        AlertDialog.Builder(mContext).setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false)
                            .setPositiveButton(
                                "确定"
                            ) { dialog, which ->
                                val intent = Intent(mContext, VipRenewalFeeActivity::class.java)
                                startActivity(intent)
                            }
                            .setNegativeButton(
                                "取消"
                            ) { dialog, which -> }
                            .show()
                    } else {
                        // Opens the item saved by the last tap; if nothing was tapped, nothing
                        // happens.
                        mGoToVideo?.also {
                            goToVideo(it)
                        }
                    }
                }
            }
        )

        // The adapter's click handler and searchForMore both use mViewModel, so initExtraView must
        // run before either, or the lateinit access throws.
        mViewModel = vm
    }

    override fun setLayoutManagerAndAdapter() {
        val screenWidth = resources.displayMetrics.widthPixels

        mAdapter =
            NewsAdapter2(
                mList,
                screenWidth
            ) {
                mGoToVideo = it
                // Free items open at once; other items trigger a check only when the host is a
                // logged-in FanDetailActivity, and otherwise the tap does nothing.
                if (it.isFree) {
                    goToVideo(it)
                } else {
                    val activity = activity
                    if (activity is FanDetailActivity && activity.isLogin()) {
                        val app =
                            PreferenceManager.getDefaultSharedPreferences(mContext)
                        // The user id is read again from preferences at click time instead of
                        // using mUserId.
                        val userId =
                            app.getInt("PK_USER_ID", 0)
                        LatteLoader.showLoading(mContext)
                        mViewModel.getIsFree(true, it.id, userId)
                    }
                }
            }
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        refresh()
    }

    override fun searchForMore() {
        mViewModel.getNews(true, mFanId, mUserId, 2, mPageController.currentPage, 10)
    }

    @SuppressLint("StaticFieldLeak")
    inner class ConvertDataToListTask : AsyncTask<List<GetUserHomePageNewsModel?>, Void,
            List<News>>() {
        override fun doInBackground(
            vararg params: List<GetUserHomePageNewsModel?>?
        ): List<News> {
            val list1 = ArrayList<News>()
            // Only the first vararg is used; a null list gives an empty result, and null entries
            // are skipped.
            val data = params[0]
            if (data != null) {
                for (respData in data) {
                    if (respData != null) {
                        // A contentType of 2 stays 2 and any other value becomes 1; null strings
                        // become ""; an isShowForVip of 0 passes true, so 1 passes false.
                        list1.add(
                            News(
                                if (respData.contentType == 2) 2 else 1,
                                respData.contentId,
                                respData.hp.toString(),
                                respData.title ?: "",
                                respData.summary ?: "",
                                respData.hits,
                                0,
                                respData.createTime ?: "",
                                respData.videoTime.toDuration(),
                                0,
                                respData.author ?: "",
                                respData.isShowForVip == 0,
                                respData.videoUrl ?: "",
                                respData.isLike,
                                respData.likes
                            )
                        )
                    }
                }
            }
            return list1
        }

        override fun onPostExecute(
            result: List<News>?
        ) {
            // The first page replaces the list and calls displayContent; later pages append and
            // notify only the inserted range, so 10 items plus 10 new ones notifies positions 10
            // to 19; an empty later page changes nothing.
            result?.also { resp ->
                if (mPageController.isFirstPage) {
                    mList.clear()
                    mList.addAll(resp)
                    displayContent()
                    mAdapter.notifyDataSetChanged()
                } else {
                    if (resp.isNotEmpty()) {
                        val startPosition = mList.size
                        mList.addAll(resp)
                        mAdapter.notifyItemRangeInserted(startPosition, resp.size)
                    }
                }
            }
        }

    }

    /**
     * Hands the list to ScrollableHelper so the outer layout can scroll it.
     */
    override fun getScrollableView(): RecyclerView {
        return mRecyclerView1;
    }

    /**
     * Passes the video URL, content id, title and like count as extras to VideoDetailActivity.
     */
    fun goToVideo(bean: News) {
        val intent = Intent(mContext, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        startActivity(intent)
    }

}
