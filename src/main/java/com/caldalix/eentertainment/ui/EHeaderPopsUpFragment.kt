/*
 * Builds the entertainment home screen as one RecyclerView list that is filled in stages from an
 * EFragmentViewModel. The first observer replaces mList with the base rows and then requests the
 * headline, ads, top stars, middle ad and new activities. Later observers either patch a row they
 * find by layoutId or append rows at the end. The ad observer goes on to request stars and
 * banners, and the activities observer goes on to request videos. A local broadcast receiver,
 * registered in initExtraView and unregistered in onDestroy, refetches or removes the star row at
 * the top; tapping a video opens it directly or checks membership first.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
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
import android.view.View
import android.widget.ImageButton

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.EBanner
import com.caldalix.eentertainment.data.Entertainment
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.data.adapter.EntertainmentAdapter2
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.viewmodel.EFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.HeaderPopsUpBaseFragment
import com.caldalix.ui.loader.LatteLoader

/**
 * E娱乐首页
 */
class EHeaderPopsUpFragment : HeaderPopsUpBaseFragment<Entertainment>(), View.OnClickListener {

    companion object {
        private const val TAG = "EHeaderPopsUp"
    }

    private lateinit var mImgBtnSearch: ImageButton
    private lateinit var mReceiver: MyReceiver
    private lateinit var mViewModel: EFragmentViewModel
    private lateinit var mAdapter: EntertainmentAdapter2
    /**
     * True only when row 0 is the star row (layoutId 2), which the star observer inserts at the
     * top of the list.
     */
    override val mIsScrollable: Boolean
        get() = mList.isNotEmpty() && mList[0].layoutId == 2

    /**
     * Remembers the last tapped item, so the getNews observer can open it once membership is
     * confirmed.
     */
    private var mGoToVideo: Entertainment? = null

    override fun getLayoutId() = R.layout.fragment_e_header_pops_up

    override fun initExtraView() {

        // Each observer is attached by calling a getter with false and placeholder arguments. The
        // same getters are called with true and a user id to request data.
        val viewmodel = ViewModelProviders.of(this)[EFragmentViewModel::class.java]

        /**
         * 獲取首頁icon
         */
        viewmodel.getEntertainment(false, false).observe(this) { entList ->
            mLoadingLayout1.showContent()
            // A null list keeps the old rows, but loading has already been hidden above.
            if (entList == null) return@observe
            mList.clear()
            mAdapter.notifyDataSetChanged()
            mList.addAll(entList)
            mAdapter.notifyDataSetChanged()
            autoScroll()

            // The user id defaults to 0 when none is stored. It is still sent with every follow-up
            // request.
            val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
            // These requests are sent only after the base rows exist, because their observers
            // locate the rows to patch in mList; before that their find calls return null.
            mViewModel.getHeadline(true, userId)
            mViewModel.getEAd(true, userId)
            mViewModel.getTopStar(true, userId)
            mViewModel.getAdBetween(true, userId)
            mViewModel.getNewActivities(true, userId)
        }

        /**
         * 最新活動
         */
        viewmodel.getNewActivities(false, 0).observe(this) { entList ->
            if (entList != null) {
                // The new rows go after the current end. For example, with 10 rows and 3
                // activities this notifies an insert at 10 with a count of 3.
                val i = mList.size
                mList.addAll(entList)
                mAdapter.notifyItemRangeInserted(i, entList.size)
            }
            val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
            // Videos are requested even when the activities result is null, so video rows always
            // come after any activity rows.
            viewmodel.getVideo(true, userId)
        }

        /**
         * 最新视频
         */
        viewmodel.getVideo(false, 0).observe(this) { entList ->
            if (entList != null) {
                val i = mList.size
                mList.addAll(entList)
                mAdapter.notifyItemRangeInserted(i, entList.size)
            }
        }

        /**
         * 廣告列表，之後加載明星和橫幅
         */
        viewmodel.getEAd(false, 0).observe(this) { entList ->
            if (entList != null) {
                // Only the first row with layoutId 4 receives the ads; if there is none, the ads
                // are dropped.
                mList.find { it.layoutId == 4 }?.also { ent ->
                    ent.ad1List = entList
                    mAdapter.notifyItemChanged(mList.indexOf(ent))
                }
            }

            val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
            val isShowStars = sp.getBoolean("PK_IS_SHOW_STARS", false)
            val userId = sp.getInt("PK_USER_ID", 0)
            // The star row is fetched only when the preference is on, while the banner request is
            // always sent.
            if (isShowStars) {
                mViewModel.getStarOnly(true, userId)
            }
            viewmodel.getBanner(true, userId, 2, 1, 10)
        }

        /**
         * 明星列表，放在首位
         */
        viewmodel.getStarOnly(false, 0).observe(this) { starList ->
            if (starList != null) {
                // With an empty list no star row is created, but mHasScrolled is still set.
                if (mList.isNotEmpty()) {
                    // An existing star row at index 0 is updated in place and autoscroll restarts.
                    // Otherwise a new layoutId 2 row is inserted at index 0, which also makes
                    // mIsScrollable true.
                    if (mList[0].layoutId == 2) {
                        val optStar = mList[0]
                        optStar.starList = starList
                        mAdapter.notifyItemChanged(0)
                        autoScroll()
                    } else {
                        mList.add(0, Entertainment(
                                2,
                                "",
                                "",
                                starList,
                                emptyList(),
                                emptyList(),
                                "",
                                "",
                                "",
                                "",
                                "",
                                0,
                                0,
                                true,
                                "",
                                0,
                                0
                                ))
                        mAdapter.notifyItemInserted(0)
                        mHasScrolled = true
                    }
                }
                else mHasScrolled = true
            }
        }

        /**
         * 廣告
         */
        viewmodel.getBanner(false, 0, 0, 0, 0).observe(this) { bannerList ->
            if (bannerList != null && bannerList.success && bannerList.data != null) {
                // Converts the network models to EBanner in the background; onPostExecute then
                // runs on the main thread and updates the adapter.
                @Suppress("StaticFieldLeak") object : AsyncTask<List<GetAdsForAppModel>, Void?, List<EBanner>?>() {
                    override fun doInBackground(vararg params: List<GetAdsForAppModel>?): List<EBanner> {
                        val banners = ArrayList<EBanner>()
                        // params[0] is the bannerList.data passed to execute below.
                        val netBanners: List<GetAdsForAppModel>? = params[0]
                        if (netBanners != null) {
                            for (netBanner in netBanners) {
                                if (netBanner != null) {
                                    val adId = netBanner.adid
                                    val imgUrl = netBanner.imgUrl ?: ""
                                    // linkContentType 1 maps to PRODUCT and any other value to
                                    // ARTICLE. linkProductType values 1, 2 and 3 map to their own
                                    // types, and every other value, 0 included, falls to
                                    // MUSIC_MEETING.
                                    val headerBannerType = if (netBanner.linkContentType == 1)
                                        LaunchAdBanner.Companion.AdType.PRODUCT else LaunchAdBanner.Companion.AdType.ARTICLE
                                    val adProductType: LaunchAdBanner.Companion.AdProductType = when (netBanner.linkProductType) {
                                        1 -> LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT
                                        2 -> LaunchAdBanner.Companion.AdProductType.CONCERT
                                        3 -> LaunchAdBanner.Companion.AdProductType.FANS_AID
                                        else -> LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING
                                    }
                                    val linkContentId = netBanner.linkContentId
                                    val linkProductVersion = netBanner.linkProductVersion

                                    banners.add(EBanner(adId, imgUrl, headerBannerType, adProductType, linkContentId, linkProductVersion))
                                }
                            }
                        }
                        return banners
                    }

                    override fun onPostExecute(result: List<EBanner>?) {
                        if (result == null) return
                        // The banners go to the first row with layoutId 3. If there is none, the
                        // result is ignored.
                        mList.find { it.layoutId == 3 }?.also { ent ->
                            ent.bannerList = result
                            mAdapter.notifyItemChanged(mList.indexOf(ent))
                        }
                    }
                }.execute(bannerList.data)
            }
        }

        /**
         * 明星TOP30
         */
        viewmodel.getTopStar(false, 0).observe(this) { starList ->
            if (starList != null) {
                // The stars are written to the row right after the title row. For example, a title
                // at index 4 means row 5 is updated and notified.
                mList.find { it.layoutId == 1 && it.title == "明星TOP30" }?.also { ent ->
                    val i = mList.indexOf(ent) + 1
                    val optTopStar: Entertainment = mList[i]
                    optTopStar.starList = starList
                    mAdapter.notifyItemChanged(i)
                }
            }
        }

        /**
         * 頭條文章新聞
         */
        viewmodel.getHeadline(false, 0).observe(this) { headline ->
            if (headline != null) {
                // The headline goes to the first layoutId 8 row, and a null title becomes an empty
                // string.
                val ent = mList.find { it.layoutId == 8 } ?: return@observe
                val i = mList.indexOf(ent)
                ent.title = headline.title ?: ""
                ent.id = headline.contentId
                mAdapter.notifyItemChanged(i)
            }
        }

        /**
         * 中間廣告
         */
        viewmodel.getAdBetween(false, 0).observe(this) { ad ->
            if (ad != null) {
                // The middle ad fills the first layoutId 5 row with its image and link id.
                val ent = mList.find { it.layoutId == 5 } ?: return@observe
                val i = mList.indexOf(ent)
                ent.img = ad.imgUrl ?: ""
                ent.id = ad.linkContentId
                mAdapter.notifyItemChanged(i)
            }
        }

        /**
         * 內容詳情，判斷是否可觀看視頻
         */
        viewmodel.getNews(false, 0, 0).observe(this) { newsContent ->
            LatteLoader.stopLoading()
            if (newsContent != null) {
                // When isShow is true the remembered item opens. Otherwise a dialog offers the VIP
                // renewal screen, and cancelling does nothing.
                if (newsContent.isShow) {
                    mGoToVideo?.also {
                        goToVideo(it)
                    }
                }
                else {
                    AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("您需要开通会员才能观看")
                            .setCancelable(false)
                            .setPositiveButton("确定") { _, _ ->
                                startActivity(Intent(mContext, VipRenewalFeeActivity::class.java))
                            }
                            .setNegativeButton("取消") { _, _ ->  }
                            .show()
                }
            }
        }

        // It is assigned after the observers are attached; the observers that use mViewModel only
        // run when data arrives later.
        mViewModel = viewmodel
        mImgBtnSearch = mView.findViewById(R.id.imgBtnSearch)
        mImgBtnSearch.setOnClickListener(this)
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT")
        filter.addAction("com.caldalix.eentertainment.ON_FOLLOW_STAR")
        filter.addAction("com.caldalix.eentertainment.ON_UNFOLLOW_STAR")
        filter.addAction("com.caldalix.eentertainment.LOGIN_REFRESH_PERSONAL_INFO")
        // Registered with the local broadcast manager, so only broadcasts from inside the app
        // reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)
    }

    override fun setLayoutManagerAndAdapter() {
        val width = resources.displayMetrics.widthPixels
        // Passed to the adapter as its click handler. Free items open at once. For a paid item, a
        // stored user id triggers a membership check through getNews, and no user id sends a login
        // broadcast instead.
        val goToVideo: (Entertainment) -> Unit = {
            mGoToVideo = it
            if (it.isFree) {
                goToVideo(it)
            }
            else {
                val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                // Any id above 0 counts as logged in; the default of 0 does not.
                if (userId > 0) {
                    LatteLoader.showLoading(mContext)
                    mViewModel.getNews(true, it.id, userId)
                }
                else {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
                }
            }
        }
        // The adapter shares mList itself, so the observers change the list and then notify it.
        mAdapter = EntertainmentAdapter2(mList, width, goToVideo)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    /**
     * Shows loading and reloads the base list with the current star preference; the result reaches
     * the first observer, which hides loading again.
     */
    override fun refresh() {
        mLoadingLayout1.showLoading()
        val displayStars = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("PK_IS_SHOW_STARS", false)
        mViewModel.getEntertainment(true, displayStars)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBtnSearch -> {
                val intent = Intent(mContext, SearchActivity::class.java)
                // The search screen receives SEARCH_TYPE 1.
                intent.putExtra("SEARCH_TYPE", 1)
                mContext.startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    /**
     * It is an inner class so it can reach the fragment's list, adapter and view model.
     */
    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT" -> {
                    displayStars(intent.getBooleanExtra("SETTING_IS_SHOW_STARS", false))
                }
                "com.caldalix.eentertainment.ON_FOLLOW_STAR" -> {
                    // Follow and unfollow both clear mHasScrolled and refetch the stars, which the
                    // star observer merges into row 0.
                    mHasScrolled = false
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    mViewModel.getStarOnly(true, userId)
                }
                "com.caldalix.eentertainment.ON_UNFOLLOW_STAR" -> {
                    mHasScrolled = false
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    mViewModel.getStarOnly(true, userId)
                }
                "com.caldalix.eentertainment.LOGIN_REFRESH_PERSONAL_INFO" -> {
                }
            }
        }

    }

    /**
     * Turning stars on refetches them only when the list already has rows. Turning them off
     * removes row 0 only if it is the star row.
     */
    private fun displayStars(isShowStars: Boolean) {
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        if (isShowStars) {
            if (mList.isNotEmpty()) mViewModel.getStarOnly(true, userId)
        }
        else {
            if (mList.isNotEmpty() && mList[0].layoutId == 2) {
                mList.removeAt(0)
                mAdapter.notifyItemRemoved(0)
            }
        }
    }

    /**
     * Opens the video screen with the item's URL, id, title, like count and star id as extras.
     */
    private fun goToVideo(bean: Entertainment) {
        val intent = Intent(mContext, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        intent.putExtra("STAR_ID", bean.starId)
        startActivity(intent)
    }

}
