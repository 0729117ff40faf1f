/*
 * Lists area videos page by page on the shared refresh-and-paging screen, either promotional or
 * learning videos depending on the intent extra. initData reads the intent extras and the stored
 * user id, then observes two view model streams. The video stream sets the total page count, maps
 * the response models to AreaVideo items on a background AsyncTask, and either replaces mList or
 * appends to it. The free-access stream answers taps on non-free videos: the tapped item waits in
 * mGoToVideo until the answer either opens the player or shows a membership dialog. Users without
 * a stored id are sent to login instead.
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
import com.caldalix.eentertainment.data.AreaVideo
import com.caldalix.eentertainment.data.adapter.AreaVideoAdapter
import com.caldalix.eentertainment.data.net.GetBranchNewsModel
import com.caldalix.eentertainment.data.viewmodel.AreaVideoListActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.RefreshPagingBaseActivity
import com.caldalix.eentertainment.util.toDuration
import com.caldalix.ui.loader.LatteLoader

class AreaVideoListActivity : RefreshPagingBaseActivity<AreaVideo>() {
    companion object {
        const val VIDEO_TYPE_PROMOTIONAL = 0
        const val VIDEO_TYPE_LEARNING = 1
        const val VIDEO_TYPE = "VIDEO_TYPE"
        const val AREA_ID = "AREA_ID"
    }

    override fun getMLayoutResId(): Int =
        R.layout.common_activity_refresh_paging_list

    /**
     * Stays promotional until initData reads the VIDEO_TYPE extra, which also defaults to 0.
     */
    private var mVideoType = VIDEO_TYPE_PROMOTIONAL
    private var mAreaId = 0
    private var mUserId = 0
    /**
     * Any value other than VIDEO_TYPE_PROMOTIONAL picks the learning title.
     */
    override fun initExtraView() {
        mTvToolbarTitle?.text = if (mVideoType == VIDEO_TYPE_PROMOTIONAL)
            "宣传视频" else "课堂学习"
    }

    lateinit var mAdapter: AreaVideoAdapter

    override fun setLayoutManagerAndAdapter() {
        val screenWidth = this.resources.displayMetrics.widthPixels
        mAdapter = AreaVideoAdapter(mList, screenWidth) { video ->
            mGoToVideo = video
            // Free videos open at once. Paid ones need a server check, or a login when no user id
            // is stored.
            if (video.isFree) {
                goToVideo(video)
            } else {
                // The preference is read again at tap time instead of using mUserId, so a login
                // finished after this screen opened is picked up.
                val userId = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("PK_USER_ID", 0)
                if (userId > 0) {
                    LatteLoader.showLoading(this)
                    // The loader shown here is stopped in the getIsFree observer, and the tapped
                    // video is opened there if access is granted.
                    mViewModel.getIsFree(true, video.id, userId)
                } else {
                    Intent(this@AreaVideoListActivity, LoginActivity::class.java).also {
                        startActivity(it)
                    }
                    // The login screen slides up while this screen stays still.
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }

            }
        }
        mRecyclerView1.layoutManager = LinearLayoutManager(this)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Requests the page the page controller is on, 10 items per page, for this area, user and
        // video type.
        mViewModel.getVideo(
            true,
            mAreaId,
            mPageController.currentPage,
            10,
            mUserId,
            mVideoType
        )
    }

    private lateinit var mViewModel: AreaVideoListActivityViewModel
    override fun initData() {
        intent.run {
            mVideoType = getIntExtra(VIDEO_TYPE, 0)
            mAreaId = getIntExtra(AREA_ID, 0)
        }
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(AreaVideoListActivityViewModel::class.java)
        // Called here with false and zeros only to get the LiveData to observe. The real requests
        // come from searchForMore.
        mViewModel.getVideo(false, 0, 0, 0, 0, 0)
            .observe(this@AreaVideoListActivity, Observer { response ->
                stopRefreshing()
                if (response != null && response.success) {
                    // The total page count comes from each successful response and tells the page
                    // controller when paging ends.
                    mPageController.setTotalPages(response.totalPage)
                    response.data?.let { getData ->
                        // Maps the response models to list items off the main thread
                        @Suppress("StaticFieldLeak")
                        object : AsyncTask<List<GetBranchNewsModel?>?, Void?, List<AreaVideo>?>() {
                            override fun doInBackground(vararg params: List<GetBranchNewsModel?>?): List<AreaVideo>? {
                                return mutableListOf<AreaVideo>().apply {
                                    // Null entries in the response are skipped, so the mapped list
                                    // can be shorter than the page.
                                    params[0]?.forEach {
                                        it?.let {
                                            add(
                                                AreaVideo(
                                                    id = it.contentId,
                                                    imgUrl = (it.hp ?: it.vp ?: it.picUrl).orEmpty(),
                                                    title = it.title.orEmpty(),
                                                    time = it.updateTime.orEmpty(),
                                                    author = it.author.orEmpty(),
                                                    play = it.hits,
                                                    videoUrl = it.videoUrl.orEmpty(),
                                                    likeCount = it.likes,
                                                    isFree = it.isShowForVip == 0,
                                                    duration = it.videoTime.toDuration()
                                                )
                                            )
                                        }

                                    }
                                }
                            }

                            override fun onPostExecute(videos: List<AreaVideo>?) {
                                videos?.let {
                                    when {
                                        // On the first page the whole list is replaced and the
                                        // content view is shown, so a refresh drops old items.
                                        mPageController.isFirstPage -> {
                                            mList.clear()
                                            mList.addAll(it)
                                            mLoadingLayout1?.showContent()
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        }
                                        // Later pages are appended, with only the new range
                                        // notified. For example, 10 existing items plus a page of
                                        // 10 gives notifyItemRangeInserted(10, 10). An empty later
                                        // page changes nothing.
                                        !it.isEmpty() -> {
                                            val insertStart = mList.size
                                            mList.addAll(it)
                                            mAdapter.notifyItemRangeInserted(insertStart, it.size)
                                        }
                                    }
                                }
                            }

                        }.execute(getData)
                    }
                }
            })
        mViewModel.getIsFree(false, 0, 0).observe(this, Observer { response ->
            LatteLoader.stopLoading()
            response?.let {
                // When access is denied, a dialog that cannot be cancelled offers the VIP renewal
                // screen. The negative button only closes the dialog.
                if (!it.isShow) {
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您需要开通会员才能观看")
                        .setCancelable(false)
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, p1: Int) {
                                Intent(this@AreaVideoListActivity, VipRenewalFeeActivity::class.java).also {
                                    startActivity(it)
                                }
                            }
                        })
                        .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                            }
                        })
                        .show()
                } else {
                    // mGoToVideo is the video stored at tap time, so the answer opens the item the
                    // user chose.
                    mGoToVideo?.let { goToVideo(it) }
                }
            }
        })
    }

    /**
     * Starts VideoDetailActivity with the URL, content id, title and like count as extras.
     */
    fun goToVideo(bean:AreaVideo) {
        Intent(this, VideoDetailActivity::class.java).apply {
            putExtra("VIDEO_URL", bean.videoUrl)
            putExtra("CONTENT_ID", bean.id)
            putExtra("VIDEO_TITLE", bean.title)
            putExtra("LIKE_COUNT", bean.likeCount)
            startActivity(this)
        }
    }

    /**
     * Holds the last tapped video until the free-access answer arrives. It is null before any tap.
     */
    var mGoToVideo:AreaVideo? = null

}
