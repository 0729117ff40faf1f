/*
 * Shows one venue area: a header banner, address and phone, a summary, a row of trainees, a
 * two-tab video list and an HTML class schedule. initData gets the ViewModel and attaches
 * observers to its LiveData getters. initViews builds the adapters, then calls the same getters
 * with true and the area and user ids, so initData must run first or mViewModel is unset. The
 * observers copy results into fields and into the lists the adapters hold, and onClick later reads
 * them to dial, open the map or switch tabs. Tapping a paid video stores it in mGoToVideo and
 * calls getIsFree, whose observer either opens the video or offers membership.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.webkit.WebViewClient

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.AreaBanner
import com.caldalix.eentertainment.data.AreaVideo
import com.caldalix.eentertainment.data.Trainee
import com.caldalix.eentertainment.data.adapter.AreaVideoAdapter
import com.caldalix.eentertainment.data.adapter.TraineeAdapter
import com.caldalix.eentertainment.data.viewmodel.AreaDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BANNER
import com.caldalix.eentertainment.util.setIndentedText
import com.caldalix.ui.loader.LatteLoader
import kotlinx.android.synthetic.main.activity_area_detail.*

/**
 * 选区详情
 * */
class AreaDetailActivity : SimpleBaseActivity(), View.OnClickListener {

    // Picks which source list loadVideos copies into the adapter's list; btnMore passes it on as 0
    // for PROMOTIONAL and 1 for LEARNING.
    private enum class VideoType {
        PROMOTIONAL,    // 宣传影片
        LEARNING        // 课堂学习
    }

    companion object {
        const val AREA_ID = "AREA_ID"

        /**
         * Banner width divided by height; for a 1080 px wide screen, initViews computes 1080 /
         * 1.966967 ≈ 549.07, which is cut to a 549 px image height.
         */
        private const val BANNER_ASPECT_RATIO = 1.966967f
    }

    // Comes from the AREA_ID extra, or 0 if the extra is missing; it is used for every load and
    // passed to the list, ranking activities.
    private var mAreaId = 0
    // Read once from preferences in initData and used for the first loads; the video click handler
    // reads the preference again instead of using this field.
    private var mUserId = 0

    // Parsed from the detail's text coordinates; stays 0.0 when the value is missing or cannot be
    // parsed, and is passed to AreaMapActivity either way.
    private var mLat = 0.0
    private var mLon = 0.0
    private var mVenueName = ""
    private var mSite = ""

    private lateinit var mViewModel: AreaDetailActivityViewModel

    private lateinit var mBanner: ConvenientBanner<AreaBanner>
    // Filled by handleBanner from the detail's image URLs; its size decides between a single image
    // and the carousel.
    private val mBannerList = ArrayList<AreaBanner>()
    // Empty until the detail arrives; while it is empty, onClick ignores the phone button.
    private var mPhone = ""

    private val mTraineeList = ArrayList<Trainee>()
    private lateinit var mTraineeAdapter: TraineeAdapter

    // This instance is handed to mVideoAdapter, so loadVideos refills it in place and never
    // reassigns it; the next two lists hold each tab's full results.
    private val mVideoList = ArrayList<AreaVideo>()
    private val mPromotionalVideoList = ArrayList<AreaVideo>()
    private val mClassroomLearningList = ArrayList<AreaVideo>()
    private lateinit var mVideoAdapter: AreaVideoAdapter

    private var mVideoType = VideoType.PROMOTIONAL
    private val mSelectedTextColor = Color.parseColor("#20243f")
    private val mUnselectedTextColor = Color.parseColor("#898989")

    // The last video tapped, kept so the getIsFree observer knows which video to open once the
    // check returns.
    var mGoToVideo: AreaVideo? = null

    override fun getMLayoutResId(): Int = R.layout.activity_area_detail

    override fun initData() {
        mAreaId = intent.getIntExtra(AREA_ID, 0)

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(AreaDetailActivityViewModel::class.java)

        // 馆区详情
        val detail = mViewModel.getDetail(false, 0)
        // Delivers the area detail after initViews calls getDetail with the area id, then fills
        // the texts, contacts, coordinates and banner.
        detail.observe(this, Observer { model ->
            model?.let {
                mVenueName = it.venueName ?: ""
                mSite = it.site ?: ""

                // A null latitude gives 0.0 through the elvis operator; "abc" throws
                // NumberFormatException and also gives 0.0, while "31.2" gives 31.2.
                mLat = try {
                    it.latitude?.toDouble() ?: 0.0
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.0
                }
                mLon = try {
                    it.longitude?.toDouble() ?: 0.0
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.0
                }

                mTvToolbarTitle?.text = it.branch_name

                handleBanner(it.multiple_url)

                txtName.text = it.venueName
                txtPlace.text = it.site

                mPhone = it.head_phone ?: ""

                txtSummary.setIndentedText(it.profile ?: "")

                btnName.text = it.venueName
                txtClassPlace.text = it.site
                txtClassPhone.text = it.head_phone
                txtClassTime.text = it.classTime

                // The schedule arrives as an HTML string, so it is rendered directly as UTF-8 text
                // with no base URL.
                webView.loadDataWithBaseURL(null, it.classSchedule, "text/html", "utf-8", null)
            }
        })

        // 学员
        mViewModel.getTrainees(false, 0 , 0).observe(this, Observer {
            // Replaces the list contents and refreshes the row; mTraineeAdapter is assigned in
            // initViews, which must have run before this observer gets data.
            it?.let {
                mTraineeList.clear()
                mTraineeList.addAll(it)
                mTraineeAdapter.notifyDataSetChanged()
            }
        })

        // 宣传影片
        mViewModel.getPromotionalVideo(false, 0, 0).observe(this, Observer {
            it?.let {
                // Appends the results and reruns loadVideos, so the list shows them if the
                // promotional tab is selected.
                mPromotionalVideoList.addAll(it)
                loadVideos()
            }
        })

        // 课堂学习
        mViewModel.getLearning(false, 0, 0).observe(this, Observer {
            // Like the promotional list, this refreshes the adapter so the learning tab shows
            // its videos if it is already selected.
            it?.let {
                mClassroomLearningList.addAll(it)
                loadVideos()
            }
        })

        // getIsFree
        mViewModel.getIsFree(false, 0, 0).observe(this, Observer {
            // Stops the loader that the video click handler started, whether or not a result came
            // back.
            LatteLoader.stopLoading()
            it?.let {
                // When isShow is false the user has no access; the dialog can only be closed with
                // a button, and confirming opens VipRenewalFeeActivity.
                if (!it.isShow) {
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您需要开通会员才能观看")
                        .setCancelable(false)
                        .setPositiveButton("确定") { dialog, which ->
                            startActivity(Intent(this, VipRenewalFeeActivity::class.java))
                        }
                        .setNegativeButton("取消") { _, _ -> }
                        .show()
                } else {
                    // Opens the video stored by the last tap.
                    mGoToVideo?.let {
                        goToVideo(it)
                    }
                }
            }
        })
    }

    override fun initViews() {
        mBanner = findViewById(R.id.banner)
        // Only imgMain's height is set here; see BANNER_ASPECT_RATIO for a worked example.
        val heightPixels = resources.displayMetrics.widthPixels / BANNER_ASPECT_RATIO
        imgMain.layoutParams.height = heightPixels.toInt()

        recyclerViewTrainee.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mTraineeAdapter = TraineeAdapter(mTraineeList)
        recyclerViewTrainee.adapter = mTraineeAdapter

        recyclerViewPromotionalVideo.layoutManager = LinearLayoutManager(this)
        val screenWidth = resources.displayMetrics.widthPixels
        // Click handler: a free video opens at once; otherwise a stored user id above 0 starts the
        // getIsFree check behind a loading indicator, and with no user the login screen slides up.
        mVideoAdapter = AreaVideoAdapter(mVideoList, screenWidth) {
            mGoToVideo = it
            if (it.isFree) {
                goToVideo(it)
            } else {
                // Read again at tap time, so a login made after this screen opened is used.
                val userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
                if (userId > 0) {
                    LatteLoader.showLoading(this)
                    mViewModel.getIsFree(true, it.id, userId)
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }
            }
        }
        recyclerViewPromotionalVideo.adapter = mVideoAdapter

        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps links followed from the schedule inside this WebView instead
        // of passing them to another app.
        webView.webViewClient = WebViewClient()

        // These calls start the loads whose results reach the observers set up in initData; they
        // need mAreaId and mUserId, which initData has already read.
        mViewModel.getDetail(true, mAreaId)
        mViewModel.getTrainees(true, mUserId, mAreaId)
        mViewModel.getPromotionalVideo(true, mAreaId, mUserId)
        mViewModel.getLearning(true, mAreaId, mUserId)

        imgBtnPhone.setOnClickListener(this)
        txtPromotionalVideo.setOnClickListener(this)
        txtClassroomLearning.setOnClickListener(this)
        btnMore.setOnClickListener(this)
        txtSubtitle.setOnClickListener(this)
        imgBtnMap.setOnClickListener(this)
    }

    // Keeps only non-null URLs; a null list and null entries are skipped.
    private fun handleBanner(imgUrlList: List<String?>?) {
        imgUrlList?.let {
            for (i in imgUrlList) {
                i?.let {
                    mBannerList.add(AreaBanner(it))
                }
            }
        }
        // With no images, both views keep their layout state; one image goes into imgMain and more
        // than one into the carousel, and INVISIBLE keeps the hidden view's space.
        when (mBannerList.size) {
            0 -> return
            1 -> {
                imgMain.visibility = View.VISIBLE
                mBanner.visibility = View.INVISIBLE

                Glide.with(this).load(mBannerList[0].img).apply(GLIDE_OPTIONS_BANNER).into(imgMain)
            }
            else -> {
                imgMain.visibility = View.INVISIBLE
                mBanner.visibility = View.VISIBLE
                // Each page gets a new AreaBanner.BannerHolder; the two drawables are the normal
                // and focused indicator dots, and tapping an item does nothing.
                mBanner.setPages({
                    AreaBanner.BannerHolder()
                }, mBannerList)
                    .setOnItemClickListener { }
                    .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnPhone -> {
                if (mPhone.isEmpty()) return
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${mPhone}")
                startActivity(intent)
            }
            R.id.txtPromotionalVideo -> {
                // Switching tabs restyles them first, then refills the shared list from the
                // selected tab's results.
                mVideoType = VideoType.PROMOTIONAL
                displayTabs()
                loadVideos()
            }
            R.id.txtClassroomLearning -> {
                mVideoType = VideoType.LEARNING
                displayTabs()
                loadVideos()
            }
            R.id.btnMore -> {
                val intent = Intent(this, AreaVideoListActivity::class.java)
                intent.putExtra("AREA_ID", mAreaId)
                intent.putExtra("VIDEO_TYPE", if (mVideoType == VideoType.PROMOTIONAL) 0 else 1)
                startActivity(intent)
            }
            R.id.txtSubtitle -> {
                val intent = Intent(this, TraineeRankingListActivity::class.java)
                intent.putExtra("AREA_ID", mAreaId)
                startActivity(intent)
            }
            R.id.imgBtnMap -> {
                val intent = Intent(this, AreaMapActivity::class.java)
                intent.putExtra("VENUE_NAME", mVenueName)
                intent.putExtra("SITE", mSite)
                intent.putExtra("LAT", mLat)
                // These may be 0.0 when the detail had no coordinates or text that could not be
                // parsed.
                intent.putExtra("LON", mLon)
                startActivity(intent)
            }
        }
    }

    /**
     * 设置tab样式
     * */
    private fun displayTabs() {
        // The selected tab is 15sp bold in the dark colour with its underline shown; the other is
        // 14sp regular grey with its underline hidden.
        if (mVideoType == VideoType.PROMOTIONAL) {
            txtPromotionalVideo.setTextColor(mSelectedTextColor)
            txtPromotionalVideo.textSize = 15f
            txtPromotionalVideo.typeface = Typeface.DEFAULT_BOLD

            txtClassroomLearning.setTextColor(mUnselectedTextColor)
            txtClassroomLearning.textSize = 14f
            txtClassroomLearning.typeface = Typeface.DEFAULT

            viewLinePromotionalVideo.visibility = View.VISIBLE
            viewLineClassroomLearning.visibility = View.INVISIBLE
        } else {
            txtPromotionalVideo.setTextColor(mUnselectedTextColor)
            txtPromotionalVideo.textSize = 14f
            txtPromotionalVideo.typeface = Typeface.DEFAULT

            txtClassroomLearning.setTextColor(mSelectedTextColor)
            txtClassroomLearning.textSize = 15f
            txtClassroomLearning.typeface = Typeface.DEFAULT_BOLD

            viewLinePromotionalVideo.visibility = View.INVISIBLE
            viewLineClassroomLearning.visibility = View.VISIBLE
        }
    }

    /**
     * 添加视频到list中
     * */
    private fun loadVideos() {
        // Copies into the adapter's own list instance rather than replacing it, since the adapter
        // was built around mVideoList.
        if (mVideoType == VideoType.PROMOTIONAL) {
            mVideoList.clear()
            mVideoList.addAll(mPromotionalVideoList)
        } else {
            mVideoList.clear()
            mVideoList.addAll(mClassroomLearningList)
        }
        mVideoAdapter.notifyDataSetChanged()
    }

    // Called by the click handler for free videos and by the getIsFree observer after a passed
    // check; it sends the URL, id, title and like count as extras.
    fun goToVideo(bean: AreaVideo) {
        val intent = Intent(this, VideoDetailActivity::class.java)
        intent.putExtra("VIDEO_URL", bean.videoUrl)
        intent.putExtra("CONTENT_ID", bean.id)
        intent.putExtra("VIDEO_TITLE", bean.title)
        intent.putExtra("LIKE_COUNT", bean.likeCount)
        startActivity(intent)
    }
}
