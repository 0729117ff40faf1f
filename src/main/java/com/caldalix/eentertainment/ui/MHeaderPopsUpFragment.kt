/*
 * Fills a three-column grid with home-page sections loaded through MFragmentViewModel, then opens
 * videos from it. The observer for getMds refills mList and starts the banner, trainee-list and
 * area loads. Each later observer starts the next load, so sections are appended as areas, ad,
 * trainee news, trainee video and then review. Banner and trainee results are converted on an
 * AsyncTask and patched into existing items rather than appended. A tapped video is stored in
 * mGoToVideo or mGoToReview with mGoToVideoType, so the getNews observer can open it once access
 * is confirmed.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageButton

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MBanner
import com.caldalix.eentertainment.data.Mds
import com.caldalix.eentertainment.data.MdsWonderfulReview
import com.caldalix.eentertainment.data.Trainee
import com.caldalix.eentertainment.data.adapter.MdsAdapter2
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAppTraineeListModel
import com.caldalix.eentertainment.data.viewmodel.MFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.HeaderPopsUpBaseFragment
import com.caldalix.ui.loader.LatteLoader

class MHeaderPopsUpFragment : HeaderPopsUpBaseFragment<Mds>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_m_header_pops_up

    /**
     * False for a null or empty list; otherwise true only when the first item's layoutId is 4.
     */
    override val mIsScrollable get() = !mList.isNullOrEmpty() && mList.first().layoutId == 4

    /**
     * The last tapped items and which of them is pending; the getNews observer reads them with !!,
     * so they must be set before getNews(true, ...) is called.
     */
    private var mGoToVideo: Mds? = null
    private var mGoToReview: MdsWonderfulReview? = null
    private var mGoToVideoType: GoToVideoType = GoToVideoType.NORMAL

    private lateinit var mViewModel: MFragmentViewModel
    private lateinit var mAdapter: MdsAdapter2
    private lateinit var mImgBtnSearch: ImageButton

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(MFragmentViewModel::class.java)

        // Calls with false here only obtain the LiveData to observe; the calls with true, made
        // from callbacks and refresh, start the loads whose results arrive in these observers.
        mViewModel.getMds(false).observe(this, Observer {
            // Loading is hidden even when the result is null, so a failed load does not leave the
            // spinner up.
            mLoadingLayout1.showContent()

            if (it == null) return@Observer

            // Clearing and notifying before adding makes the adapter drop the old rows before the
            // new list is reported.
            mList.clear()
            mAdapter.notifyDataSetChanged()
            mList.addAll(it)
            mAdapter.notifyDataSetChanged()

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext)
            // 0 is the default when no user id is stored and is passed on unchanged.
            val loginUserId = sharedPreference.getInt("PK_USER_ID", 0)

            // These three loads run only after the base list is in place, so the banner and
            // trainee results have items with layoutId 1 and 4 to patch.
            mViewModel.getBanner(true, loginUserId, 5, 1, 10)
            mViewModel.getTraineeList(true, 1, 10, loginUserId, 0)
            mViewModel.getAreas(true)
        })

        mViewModel.getTraineeNews(false, 0).observe(this, Observer {
            if (it != null) {
                mList.addAll(it)
                // The start index is the old size; with 5 items and 3 added, size becomes 8 and
                // the range is 5 to 7.
                mAdapter.notifyItemRangeInserted(mList.size - it.size, it.size)
            }

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext)
            val loginUserId = sharedPreference.getInt("PK_USER_ID", 0)
            // This sits outside the null check, so the chain continues to the video and review
            // loads even when news is null.
            mViewModel.getTraineeVideo(true, loginUserId)//获取实习生视频
        })

        mViewModel.getTraineeVideo(false, 0).observe(this, Observer {
            if (it != null) {
                mList.addAll(it)
                mAdapter.notifyItemRangeInserted(mList.size - it.size, it.size)
            }

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext)
            val loginUserId = sharedPreference.getInt("PK_USER_ID", 0)
            mViewModel.getReview(true, loginUserId)//获取精彩回顾
        })

        //获取轮播图
        mViewModel.getBanner(false, 0, 0, 0, 0).observe(this, Observer { getAdsForAppResponse ->
            if (getAdsForAppResponse != null && getAdsForAppResponse.success) {
                // A failed response or null data ends here, leaving the banner item unchanged.
                getAdsForAppResponse.data?.let { data ->
                    object : AsyncTask<List<GetAdsForAppModel?>, Void, List<MBanner>>() {
                        override fun doInBackground(vararg params: List<GetAdsForAppModel?>?): List<MBanner> {
                            // params[0] is the single list given to execute(data).
                            val a = params[0]
                            val list = mutableListOf<MBanner>()

                            if (a != null) {
                                for (ele in a) {
                                    if (ele != null) {
                                        // Null models are skipped and a null imgUrl becomes an
                                        // empty string.
                                        list.add(MBanner(ele.linkContentId, ele.imgUrl
                                                ?: ""))
                                    }
                                }
                            }

                            return list
                        }

                        override fun onPostExecute(result: List<MBanner>?) {
                            if (result != null) {
                                // Only the first item with layoutId 1 receives banners; without
                                // one, the result is dropped.
                                val mds = mList.find { it.layoutId == 1 }

                                if (mds != null) {
                                    mds.bannerList = result
                                    mAdapter.notifyItemChanged(mList.indexOf(mds))
                                }
                            }
                        }
                    }.execute(data)
                }
            }
        })

        //实习生第一页数据
        mViewModel.getTraineeList(false, 0, 0, 0, 0).observe(this, Observer { getAppTraineeListResponse ->
            if (getAppTraineeListResponse != null && getAppTraineeListResponse.success) {
                getAppTraineeListResponse.data?.let { data ->
                    object : AsyncTask<List<GetAppTraineeListModel?>, Void, List<Trainee>>() {
                        override fun doInBackground(vararg params: List<GetAppTraineeListModel?>?): List<Trainee> {
                            val a = params[0]
                            val list = mutableListOf<Trainee>()

                            if (a != null) {
                                for (ele in a) {
                                    if (ele != null) {
                                        list.add(Trainee(ele.id, ele.userUrl
                                                ?: "", false, ele.name ?: ""))
                                    }
                                }
                            }

                            return list
                        }

                        override fun onPostExecute(result: List<Trainee>?) {
                            if (result != null) {
                                // Only the first item with layoutId 4 receives the trainee list;
                                // with no such item, nothing changes.
                                mList.find { it.layoutId == 4 }?.also {
                                    it.traineeList = result
                                    mAdapter.notifyItemChanged(mList.indexOf(it))
                                }
                            }
                        }
                    }.execute(data)
                }
            }
        })

        //获取精彩回顾
        mViewModel.getReview(false, 0).observe(this, Observer {
            if (it != null) {
                // The review is appended as a single item; this observer starts no further load,
                // so it ends the chain.
                mList.add(it)
                mAdapter.notifyItemInserted(mList.size - 1)
            }
        })

        //获取省市区域列表
        mViewModel.getAreas(false).observe(this, Observer {
            if (it != null) {
                mList.addAll(it)
                mAdapter.notifyItemRangeInserted(mList.size - it.size, it.size)
            }

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext)
            val loginUserId = sharedPreference.getInt("PK_USER_ID", 0)
            mViewModel.getAdBetween(true, loginUserId)//获取广告位
        })

        //获取广告位
        mViewModel.getAdBetween(false, 0).observe(this, Observer {
            if (it != null) {
                // Builds an Mds row from the ad's image URL and linkContentId, with the remaining
                // fields blank, zero, false or empty.
                mList.add(Mds(
                        7,
                        emptyList(),
                        "", "",
                        emptyList(),
                        it.imgUrl ?: "", "",
                        0, 0, "", "", "", 0,
                        it.linkContentId,
                        false, "",
                        emptyList(), 0, false
                ))

                mAdapter.notifyItemInserted(mList.size - 1)
            }

            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext)
            val loginUserId = sharedPreference.getInt("PK_USER_ID", 0)
            // Runs even when no ad was returned, keeping the news, video and review loads going.
            mViewModel.getTraineeNews(true, loginUserId)//获取实习生记录
        })

        //获取最新记录
        mViewModel.getNews(false, 0, 0).observe(this, Observer { getCommonContentDetailResponse ->
            LatteLoader.stopLoading()

            if (getCommonContentDetailResponse != null) {
                // isShow false shows a dialog saying membership is needed, with a button to the
                // renewal screen; otherwise the stored item is opened.
                if (!getCommonContentDetailResponse.isShow) {
                    AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false)
                            .setPositiveButton("确定") { dialog, which ->
                                val intent2 = Intent(mContext, VipRenewalFeeActivity::class.java)
                                startActivity(intent2)
                            }
                            .setNegativeButton("取消") { dialog, which -> }
                            .show()
                } else {
                    when (mGoToVideoType) {
                        // Safe to unwrap only because each adapter callback sets the field and
                        // type before tryToGoToVideo can request getNews.
                        GoToVideoType.NORMAL -> goToVideo(mGoToVideo!!)
                        GoToVideoType.REVIEW -> goToVideo(mGoToReview!!)
                    }
                }
            }
        })

        //设置搜索按钮点击事件
        mImgBtnSearch = mView.findViewById(R.id.imgBtnSearch)
        mImgBtnSearch.setOnClickListener(this)
    }

    override fun setLayoutManagerAndAdapter() {
        // The three callbacks handle the join-as-trainee entry, a normal video tap and a review
        // tap, in that order.
        mAdapter = MdsAdapter2(
                mList,
                resources.displayMetrics.widthPixels,
                {
                    // No stored user id, or a non-positive one, broadcasts a login request instead
                    // of opening the join screen.
                    if (PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0) <= 0) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
                    } else {
                        val intent1 = Intent(mContext, JoinAsTraineeActivity::class.java)
                        startActivity(intent1)
                    }
                },
                {
                    mGoToVideoType = GoToVideoType.NORMAL
                    mGoToVideo = it
                    tryToGoToVideo(it)
                },
                {
                    mGoToVideoType = GoToVideoType.REVIEW
                    mGoToReview = it
                    tryToGoToVideo(it)
                })

        val layoutManager = GridLayoutManager(mContext, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Items with layoutId 6 take one of three spans, so they sit three per row; every
            // other item spans the full width.
            override fun getSpanSize(position: Int): Int {
                return when (mList[position].layoutId) {
                    6 -> 1
                    else -> 3
                }
            }
        }

        mRecyclerView1.adapter = mAdapter
        mRecyclerView1.layoutManager = layoutManager
    }

    /**
     * Only the base list is requested; its observer clears mList and restarts the whole load
     * chain.
     */
    override fun refresh() {
        mLoadingLayout1.showLoading()
        mViewModel.getMds(true)
    }

    override fun onClick(v: View?) {
        if (v == null) return

        when (v.id) {
            R.id.imgBtnSearch -> {
                val intent = Intent(mContext, SearchActivity::class.java)
                // The search screen receives SEARCH_TYPE 1 as an extra.
                intent.putExtra("SEARCH_TYPE", 1)
                mContext.startActivity(intent)
            }
        }
    }

    private fun tryToGoToVideo(bean: Any) {
        // The cast matches bean to mGoToVideoType, which the adapter callbacks set just before
        // calling.
        val (free, contentId) = when (mGoToVideoType) {
            GoToVideoType.NORMAL -> {
                val ele = bean as Mds
                Pair(ele.isFree, ele.id)
            }

            GoToVideoType.REVIEW -> {
                val ele = bean as MdsWonderfulReview
                Pair(ele.isFree, ele.id)
            }
        }

        // Free content opens at once; otherwise a logged-in user triggers an access check via
        // getNews, and a logged-out user is sent a login broadcast.
        if (free) goToVideo(bean)
        else {
            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext)
            val loginUserId = sharedPreference.getInt("PK_USER_ID", 0)

            if (loginUserId > 0) {
                // The loader is stopped at the top of the getNews observer whatever the response.
                LatteLoader.showLoading(mContext)
                mViewModel.getNews(true, contentId, loginUserId)
            } else LocalBroadcastManager
                    .getInstance(mContext)
                    .sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
        }
    }

    /**
     * Any bean that is neither Mds nor MdsWonderfulReview still opens the video screen, with an
     * empty URL and title and zero ids.
     */
    fun goToVideo(bean: Any) {
        var videoUrl: String = ""
        var contentId: Int = 0
        var videoTitle: String = ""
        var likeCount: Int = 0

        when (bean) {
            is Mds -> {
                videoUrl = bean.videoUrl
                contentId = bean.id
                videoTitle = bean.title
                likeCount = bean.likeCount
            }

            is MdsWonderfulReview -> {
                videoUrl = bean.videoUrl
                contentId = bean.id
                // Reviews always get this fixed title instead of a title from the item.
                videoTitle = "精彩回顾"
                likeCount = bean.likeCount
            }
        }

        val intent2 = Intent(mContext, VideoDetailActivity::class.java)

        intent2.putExtra("VIDEO_URL", videoUrl)
        intent2.putExtra("CONTENT_ID", contentId)
        intent2.putExtra("VIDEO_TITLE", videoTitle)
        intent2.putExtra("LIKE_COUNT", likeCount)
        startActivity(intent2)
    }

    /**
     * Records which stored item, mGoToVideo or mGoToReview, the pending getNews check refers to.
     */
    enum class GoToVideoType {
        NORMAL,
        REVIEW
    }
}
