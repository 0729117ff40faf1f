/*
 * Shows a trainee's profile page: a header with background, avatar, name, company, follow and
 * sign-in buttons and a strip of ranked fan avatars, above three tabs of news, video and topic
 * fragments. Requests go out through TraineeDetailActivityViewModel, and the observers registered
 * in initData write each reply back into fields and views. Because mViewModel is set in initData,
 * initData has to run before any request starts. Following, donating and posting check the stored
 * user id first and open LoginActivity when it is missing. A donation chains a coin fetch, the
 * DonateDialog and a donate request, then broadcasts the trainee id on success.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.cpoopc.scrollablelayoutlib.ScrollableLayout
import com.github.mmin18.widget.RealtimeBlurView
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.adapter.FanForStarDetailAdapter
import com.caldalix.eentertainment.data.net.GetTraineeInfoFanModel
import com.caldalix.eentertainment.data.net.GetTraineeInfoModel
import com.caldalix.eentertainment.data.viewmodel.TraineeDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.TabBaseActivity
import com.caldalix.eentertainment.ui.common.view.MyAvatar
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_BACKGROUND
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.yanzhenjie.permission.AndPermission

/**
 * The activity is its own click listener: every clickable view wired in handleViews reaches
 * onClick, which switches on the view id.
 */
class TraineeDetailActivity : TabBaseActivity(), View.OnClickListener {

    /**
     * Backing list shared with mAdapter; GetFanListAsyncTask changes it in place so the adapter
     * sees the new contents after notifyDataSetChanged.
     */
    private val mFanList = ArrayList<Fan>()
    private val mImageEngine by lazy { GlideImageEngine() }

    /**
     * Normal and selected tab colours are the same value, so tab text keeps one colour when the
     * selection changes.
     */
    override fun initColors() {
        mNormalColor = "#070b34"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 15.0
    }

    override fun setTextSize() {
        mTextSize = 14f
    }

    /**
     * The order here fixes the tab indices used elsewhere: 0 news, 1 video, 2 topic. pageChange
     * and the sort handlers cast mFragmentList entries by these indices. A missing STAR_ID extra
     * leaves mTraineeId at 0, and that 0 is passed to every fragment and request.
     */
    override fun initTitleAndFragmentList() {
        mTraineeId = intent.getIntExtra(STAR_ID, 0)
        mTitleList.addAll(listOf("资讯", "视频", "话题"))
        val news = TraineeNewsFragment()
        news.arguments = Bundle().apply { putInt(STAR_ID, mTraineeId) }
        mFragmentList.add(news)
        val video= TraineeVideoFragment()
        video.arguments = Bundle().apply { putInt(STAR_ID, mTraineeId) }
        mFragmentList.add(video)
        val topic= TraineeTopicFragment()
        topic.arguments = Bundle().apply { putInt(STAR_ID, mTraineeId) }
        mFragmentList.add(topic)
    }

    override fun getMLayoutResId() = R.layout.activity_trainee_detail

    /**
     * Looks up the views kept in fields and wires every clickable one to onClick. It uses
     * mAdapter, mViewModel and mUserId from initData and the fragment list from
     * initTitleAndFragmentList, so both must already have run.
     */
    override fun handleViews() {
        mTextOrImg = findViewById(R.id.textOrImg)
        mFabBack = findViewById(R.id.fabBack)
        mFabImg = findViewById(R.id.fabImg)
        mFabText = findViewById(R.id.fabText)
        mCommonTextOrImg2 = findViewById(R.id.commonTextOrImg2)
        mTxtPostText = findViewById(R.id.txtPostText)
        mTxtPostImage = findViewById(R.id.txtPostImage)
        mCommonTopicSort2 = findViewById(R.id.commonTopicSort2)
        mTxtSortTime = findViewById(R.id.txtSortTime)
        mTxtSortHot = findViewById(R.id.txtSortHot)
        mCommonTopicSort = findViewById(R.id.commonTopicSort)

        val scrollableLayout: ScrollableLayout = findViewById(R.id.scrollable_layout)
        val scrollableHelper = scrollableLayout.helper
        // The news tab starts as ScrollableLayout's scroll target, and pageChange swaps it on each
        // tab change. The cast fails unless each fragment implements ScrollableContainer.
        scrollableHelper.currentScrollableContainer = mFragmentList[0] as ScrollableHelper.ScrollableContainer
        findViewById<RecyclerView>(R.id.recyclerViewFan).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewFan).adapter = mAdapter
        // First detail request; its reply reaches the getTraineeDetail observer registered in
        // initData.
        mViewModel.getTraineeDetail(true, mUserId, mTraineeId)
        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabGift).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFanCount).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFollow).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSignIn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.fabChat).setOnClickListener(this)
        findViewById<RealtimeBlurView>(R.id.blurView).setOnClickListener(this)
        mFabBack.setOnClickListener(this)
        mFabImg.setOnClickListener(this)
        mFabText.setOnClickListener(this)
        mTxtPostText.setOnClickListener(this)
        mTxtPostImage.setOnClickListener(this)
        mTxtSortTime.setOnClickListener(this)
        mTxtSortHot.setOnClickListener(this)
        mCommonTopicSort.setOnClickListener(this)
        findViewById<MyAvatar>(R.id.imgAvatar).setOnClickListener(this)
    }

    /**
     * Registers one observer per ViewModel stream. Each stream's method is called here with false
     * and zero arguments only to obtain its LiveData. The calls with true elsewhere start the
     * requests, and their results arrive in these observers.
     */
    override fun initData() {
        // 0 means no logged-in user; isLogin reads this key again later.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        // A tap in the fan strip opens the fan ranking list.
        mAdapter = FanForStarDetailAdapter(mFanList) {
            goToFanRankingList()
        }
        mViewModel = ViewModelProviders.of(this).get(TraineeDetailActivityViewModel::class.java)
        mViewModel.getFan(false, 0, 0).observe(this, Observer { model ->
            model?.let { displayFan(model) }
        })
        // Donation reply: stops the spinner started by the dialog callback and shows the server
        // message. On success it subtracts the chosen amount locally, so 100 coins minus a 30
        // donation leaves 70. It then broadcasts the trainee id under the ON_DONATE_SUCCESS
        // action.
        mViewModel.donate(false, 0, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    mCoinsIHave -= mCoinsIDonate
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                        Intent("com.caldalix.eentertainment.ON_DONATE_SUCCESS").apply { putExtra(
                            "IK_DONATEE_ID", mTraineeId) })
                }
            }
        })
        // Coin balance reply, requested only when mCoinsIHave is 0. A null result becomes 0, and
        // the donate dialog opens in every case, so a user with no coins still sees it showing 0.
        mViewModel.getCoin(false, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            mCoinsIHave = it ?: 0
            showDonateDialog()
        })
        // Failed or empty replies are ignored and the header stays blank. The reply carries the
        // trainee's user id, which follow requests use, and the follow state. A follow or unfollow
        // click before it arrives therefore sends mTraineeUserId as 0.
        mViewModel.getTraineeDetail(false, 0, 0).observe(this, Observer { response ->
            if (response != null && response.success) {
                response.data?.let {
                    Glide.with(this).load(it.backgroundUrl).apply(GLIDE_OPTIONS_BACKGROUND)
                        .into(findViewById<ImageView>(R.id.imgMain))
                    mTraineeUserId = it.userId
                    mTraineeName = it.name ?: ""
                    mTraineeAvatar = it.userUrl ?: ""
                    findViewById<MyAvatar>(R.id.imgAvatar).setAvatar(it.userUrl ?: "")
                    findViewById<TextView>(R.id.txtName).text = it.name
                    findViewById<TextView>(R.id.txtCompanyName).text = it.company
                    mIsFollowed = it.isFollowTrainne
                    displayByFollow()
                    displayByCheck()
                    // The detail model is the same type getFan returns, so the fan count and strip
                    // fill from the first reply without a separate getFan call.
                    displayFan(it)
                }
            }
        })
        // On success the flag is set locally, the button is restyled, and getFan is called again;
        // its reply goes to displayFan to refresh the count and strip.
        mViewModel.followStar(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    mIsFollowed = true
                    displayByFollow()
                    mViewModel.getFan(true, mUserId, mTraineeId)
                }
            }
        })
        // Same steps as the follow observer, with the flag cleared instead.
        mViewModel.unfollowStar(false, 0, 0).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    mIsFollowed = false
                    displayByFollow()
                    mViewModel.getFan(true, mUserId, mTraineeId)
                }
            }
        })
    }

    /**
     * A count above 0 appears in the label, so 12 gives 等12位粉丝, while 0 or less shows 暂无粉丝. A null
     * fansRank keeps the current strip; otherwise the list is converted off the main thread.
     */
    private fun displayFan(model: GetTraineeInfoModel) {
        findViewById<TextView>(R.id.txtFanCount).text =
            if (model.fanCount > 0) "等${model.fanCount}位粉丝" else "暂无粉丝"
        model.fansRank?.let {
            GetFanListAsyncTask().execute(it)
        }
    }

    /**
     * Styles txtFollow from mIsFollowed: a filled dark background with white text when followed, a
     * bordered background with dark text otherwise.
     */
    internal fun displayByFollow() {
        if (mIsFollowed) {
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_darkblue_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mFollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).text = "已关注"
        } else {
            findViewById<TextView>(R.id.txtFollow).setBackgroundResource(R.drawable.bg_white_darkblue_border_radius)
            findViewById<TextView>(R.id.txtFollow).setTextColor(mUnfollowedTextColor)
            findViewById<TextView>(R.id.txtFollow).setText(R.string.follow)
        }
    }

    /**
     * Uses the same styling scheme as displayByFollow, driven by mIsCheck, for the sign-in button.
     */
    private fun displayByCheck() {
        if (mIsCheck) {
            findViewById<TextView>(R.id.txtSignIn).setBackgroundResource(R.drawable.bg_darkblue_radius)
            findViewById<TextView>(R.id.txtSignIn).setTextColor(mFollowedTextColor)
            findViewById<TextView>(R.id.txtSignIn).text = "已签到"
        } else {
            findViewById<TextView>(R.id.txtSignIn).setBackgroundResource(R.drawable.bg_white_darkblue_border_radius)
            findViewById<TextView>(R.id.txtSignIn).setTextColor(mUnfollowedTextColor)
            findViewById<TextView>(R.id.txtSignIn).setText(R.string.sign_in)
        }
    }

    /**
     * Points ScrollableLayout at the newly selected fragment so header scrolling follows that
     * tab's list. The sort button shows only on the topic tab at index 2, and the sort dropdown
     * closes on every page change.
     */
    override fun pageChange(position: Int) {
        val scrollableLayout: ScrollableLayout = findViewById(R.id.scrollable_layout)
        val scrollableHelper = scrollableLayout.helper
        scrollableHelper.currentScrollableContainer = mFragmentList[position] as ScrollableHelper.ScrollableContainer
        mCommonTopicSort.visibility = if (position == 2) View.VISIBLE else View.GONE
        mCommonTopicSort2.visibility = View.GONE
    }

    /**
     * Login-gated branches return early when isLogin fails; by then isLogin has already opened
     * LoginActivity.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.imgBtnBack -> finish()
            R.id.fabGift -> {
                if (!isLogin()) return
                // A positive cached balance skips the coin request. A balance of 0 triggers
                // getCoin, and the getCoin observer opens the dialog once the balance arrives.
                if (mCoinsIHave > 0) {
                    showDonateDialog()
                } else {
                    LatteLoader.showLoading(this)
                    mViewModel.getCoin(true, mUserId)
                }
            }
            R.id.txtFanCount -> goToFanRankingList()
            R.id.txtFollow -> {
                if (!isLogin()) return
                LatteLoader.showLoading(this)
                // Uses the trainee's user id from the detail reply, not mTraineeId. The follow or
                // unfollow observer stops this spinner.
                if (mIsFollowed) {
                    mViewModel.unfollowStar(true, mTraineeUserId, mUserId)
                } else {
                    mViewModel.followStar(true, mTraineeUserId, mUserId)
                }
            }
            R.id.txtSignIn -> {
                if (!mIsCheck) LatteLoader.showLoading(this)
            }
            R.id.fabChat -> {
                if (!isLogin()) return
                // The post menu and the sort dropdown never stay open together: opening one closes
                // the other, and each tap toggles its own panel.
                mCommonTopicSort2.visibility = View.GONE
                if (mCommonTextOrImg2.visibility == View.VISIBLE) {
                    mCommonTextOrImg2.visibility = View.GONE
                } else {
                    mCommonTextOrImg2.visibility = View.VISIBLE
                }
            }
            R.id.commonTopicSort -> {
                mCommonTextOrImg2.visibility = View.GONE
                if (mCommonTopicSort2.visibility == View.VISIBLE) {
                    mCommonTopicSort2.visibility = View.GONE
                } else {
                    mCommonTopicSort2.visibility = View.VISIBLE
                }
            }
            // Every button on the blur overlay closes it; the image and text buttons open their
            // editor first.
            R.id.fabBack -> hideBlur()
            R.id.fabImg -> {
                openPostImage()
                hideBlur()
            }
            R.id.fabText -> {
                openPostText()
                hideBlur()
            }
            R.id.txtPostText -> {
                mCommonTextOrImg2.visibility = View.GONE
                openPostText()
            }
            R.id.txtPostImage -> {
                mCommonTextOrImg2.visibility = View.GONE
                openPostImage()
            }
            R.id.txtSortTime -> {
                mCommonTopicSort2.visibility = View.GONE
                // Relies on index 2 holding TraineeTopicFragment. The time button sets sort type 1
                // and the hot button sets 3, then the fragment reloads.
                val topic = mFragmentList[2] as TraineeTopicFragment
                topic.mSortType = 1
                topic.refresh()
            }
            R.id.txtSortHot -> {
                mCommonTopicSort2.visibility = View.GONE
                val topic = mFragmentList[2] as TraineeTopicFragment
                topic.mSortType = 3
                topic.refresh()
            }
            R.id.imgAvatar -> {
                // Opens a full-screen viewer holding only the avatar URL, locked to portrait; a
                // long press offers to save the image.
                MNImageBrowser.with(this)
                    .setIndicatorHide(true)
                    .setCurrentPosition(0)
                    .setImageEngine(mImageEngine)
                    .setImageUrl(mTraineeAvatar)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(object : OnLongClickListener {
                        //   activity       上下文
                        //   imageView      点击的图片控件
                        //   pos            图片下标
                        //   url            图片对应的url
                        override fun onLongClick(activity: FragmentActivity?, imageView: ImageView, pos: Int, url: String) {
                            showSaveImageDialog(activity!!, imageView)
                        }
                    })
                    .show(findViewById<MyAvatar>(R.id.imgAvatar))
            }
        }
    }

    /**
     * Pushes the current balance into the reused dialog before each show.
     */
    private fun showDonateDialog() {
        mDonateDialog.coinsIHave  = mCoinsIHave
        mDonateDialog.show(supportFragmentManager, DONATE_DIALOG_TAG)
    }

    /**
     * Opens FanRankingListActivity with this trainee's id and ranking type 1.
     */
    private fun goToFanRankingList() {
        val intent = Intent(this, FanRankingListActivity::class.java)
        intent.putExtra(STAR_ID, mTraineeId)
        intent.putExtra("RANKING_TYPE", 1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * The first back press closes the blur overlay if it is visible; only a later press leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (findViewById<RealtimeBlurView>(R.id.blurView).visibility == View.VISIBLE) {
            hideBlur()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hides both the post-choice panel and the blur behind it.
     */
    private fun hideBlur() {
        mTextOrImg.visibility = View.GONE
        findViewById<RealtimeBlurView>(R.id.blurView).visibility = View.GONE
    }

    /**
     * Posts started here carry STAR_ID 0 and POST_ENTRY 0, with this trainee as MAIN_STAR (type 2)
     * and RELATED_TYPE 2. openPostImage sends the same extras to the image editor.
     */
    private fun openPostText() {
        val intent = Intent(this, EditTopicTextActivity::class.java)
        intent.putExtra(STAR_ID, 0)
        intent.putExtra("POST_ENTRY", 0)
        intent.putExtra("MAIN_STAR", SelectTopicStar(2, mTraineeId, mTraineeName, true, mTraineeAvatar))
        intent.putExtra("RELATED_TYPE", 2)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    private fun openPostImage() {
        val intent = Intent(this, EditTopicImgActivity::class.java)
        intent.putExtra(STAR_ID, 0)
        intent.putExtra("POST_ENTRY", 0)
        intent.putExtra("MAIN_STAR", SelectTopicStar(2, mTraineeId, mTraineeName, true, mTraineeAvatar))
        intent.putExtra("RELATED_TYPE", 2)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * Converts fan models to Fan items on a background thread and swaps them into mFanList on the
     * main thread. As an inner class it holds a reference to the activity, and the annotation
     * silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    inner class GetFanListAsyncTask : AsyncTask<List<GetTraineeInfoFanModel?>, Void, List<Fan>>() {

        override fun doInBackground(vararg params: List<GetTraineeInfoFanModel?>?): List<Fan> {
            val list = ArrayList<Fan>()
            // Only the first argument list is read. Null entries are skipped and a null URL
            // becomes empty, so [a, null, b] yields two Fans with id 0.
            params[0]?.forEach { model ->
                model?.let { list.add(Fan(0, it.userUrl ?: "")) }
            }
            return list
        }

        override fun onPostExecute(result: List<Fan>?) {
            result?.let {
                // The contents are replaced rather than the list object, because the adapter holds
                // this same list.
                mFanList.clear()
                mFanList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Built on the first donate and reused afterwards. Its callback records the chosen amount for
     * the donate observer to subtract, shows the spinner and sends the donation.
     */
    private val mDonateDialog: DonateDialog by lazy {
        DonateDialog.newInstance { coins ->
            mCoinsIDonate = coins
            LatteLoader.showLoading(this)
            mViewModel.donate(true, mUserId, mTraineeId, coins)
        }
    }
    /**
     * Each option opens its editor with the trainee id as STAR_ID and POST_ENTRY 1. openPostText
     * and openPostImage differ: they send STAR_ID 0 plus a MAIN_STAR.
     */
    private val mTextOrImgDialog: TextOrImgDialog by lazy {
        TextOrImgDialog.newInstance(onTextClick = {
            //进入编辑文字界面
            val intent = Intent(this, EditTopicTextActivity::class.java)
            intent.putExtra(STAR_ID, mTraineeId)
            intent.putExtra("POST_ENTRY", 1)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
        }, onImgClick = {
            //进入编辑图片界面
            val intent = Intent(this, EditTopicImgActivity::class.java)
            intent.putExtra(STAR_ID, mTraineeId)
            intent.putExtra("POST_ENTRY", 1)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
        })
    }
    private val mFollowedTextColor by lazy { Color.parseColor("#ffffff") }
    private val mUnfollowedTextColor by lazy { Color.parseColor("#080a30") }
    /**
     * Trainee id from the intent, used for the detail, fan, donation and posting requests.
     */
    internal var mTraineeId = 0
    private var mTraineeName = ""
    private var mTraineeAvatar: String = ""
    private var mUserId = 0
    internal var mIsFollowed = false
    /**
     * Trainee's user id from the detail reply, 0 until that reply arrives; only follow and
     * unfollow requests use it.
     */
    private var mTraineeUserId = 0
    private var mIsCheck = false
    /**
     * Cached coin balance; at 0 the gift button fetches it again.
     */
    private var mCoinsIHave = 0
    /**
     * Amount chosen in the dialog, kept until the donate reply arrives.
     */
    internal var mCoinsIDonate = 0
    internal lateinit var mViewModel: TraineeDetailActivityViewModel
    private lateinit var mAdapter: FanForStarDetailAdapter
    private lateinit var mTextOrImg: ConstraintLayout
    private lateinit var mFabBack: FloatingActionButton
    private lateinit var mFabImg: FloatingActionButton
    private lateinit var mFabText: FloatingActionButton
    private lateinit var mCommonTextOrImg2: LinearLayout
    private lateinit var mTxtPostText: TextView
    private lateinit var mTxtPostImage: TextView
    private lateinit var mCommonTopicSort2: CardView
    private lateinit var mTxtSortTime: TextView
    private lateinit var mTxtSortHot: TextView
    private lateinit var mCommonTopicSort: TextView
    companion object {
        const val STAR_ID = "STAR_ID"
        private const val TAG = "StarDetail"
        private const val DONATE_DIALOG_TAG = "DONATE_DIALOG_TAG"
        private const val TEXT_OR_IMG_DIALOG_TAG = "TEXT_OR_IMG_DIALOG_TAG"
    }

    /**
     * Reads the stored user id again on every call, so a login made after this screen opened is
     * picked up. When the id is 0 or less, LoginActivity opens and false is returned.
     */
    fun isLogin(): Boolean {
        return if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0) > 0) {
            mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
            true
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
            false
        }
    }

    /**
     * 显示保存图片dialog
     */
    private fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        // Only option 1 is handled. It asks at runtime for permission to write external storage
        // and, once granted, passes the image view to amIVip, whose callback shows a save-success
        // status dialog.
        val dialog = DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(i: Int) {
                when(i){
                    1 -> {
                        // 申请sdcard写文件权限
                        AndPermission.with(this@TraineeDetailActivity)
                            .runtime()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onGranted {
                                amIVip(this@TraineeDetailActivity, imageView){
                                    val statusDialog= MStatusDialog(activity)
                                    val bitmap =activity.resources.getDrawable(R.drawable.icon_save_success)
                                    statusDialog.show("保存成功",bitmap)
                                }
                            }
                            .start()
                    }
                }
            }

        })
        // Shown on the viewer activity's fragment manager with an empty tag.
        dialog.show(activity.supportFragmentManager,"")
    }
}
