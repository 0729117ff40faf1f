/*
 * Shows the detail page of a fan-support product: the product id and version come from the
 * launching intent, and the user id comes from default shared preferences. In onCreate the
 * observers are attached through view-model calls that pass false, and the later calls that pass
 * true carry the real arguments; their results are read only through those observers. The
 * product-detail observer fills the views, sets mAidState and then requests the fan list by star
 * id, while its webmaster part sets up the follow button. A buy click on an in-progress aid
 * fetches the gift list once and opens a dialog whose callback starts order confirmation. A local
 * LOGIN broadcast refreshes mUserId, so purchases and follows work after the user signs in.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.data.FanGift
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.adapter.FanAdapter
import com.caldalix.eentertainment.data.viewmodel.FansAidDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.eentertainment.util.launchMainActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader

import kotlinx.android.synthetic.main.activity_fans_aid_detail.*

import java.text.DecimalFormat
import kotlin.math.min

class FansAidDetailActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Intent extra keys read in onCreate; a missing extra leaves the id or version at 0.
         */
        const val PRODUCT_ID = "PRODUCT_ID"
        const val VERSION = "VERSION"
        /**
         * The main image height is the screen width divided by this, e.g. 1080 px wide gives (1080
         * / 1.1694915).toInt() = 923 px.
         */
        private const val ASPECT_RATIO_MAIN_IMG = 1.1694915f
        private const val PICK_GIFT_DIALOG_TAG = "PICK_GIFT_DIALOG_TAG"
    }

    private var mProductId = 0
    private var mVersion = 0
    /**
     * Values above 0 mean logged in; LoginReceiver refreshes this after a login broadcast.
     */
    private var mUserId = 0
    private var mScreenWidth = 0
    /**
     * Target of follow and unfollow requests and the FAN_ID passed when the avatar is tapped.
     */
    private var mWebmasterUserId = 0
    /**
     * Stays 0 until the webmaster data arrives; 0 hides the follow button and makes avatar taps do
     * nothing.
     */
    private var mShopId = 0
    private var mIsFollowStar = false
    private val mFanList = ArrayList<Fan>()
    /**
     * Null means the gifts were never fetched, so a buy click requests them; once set, it is
     * reused for the rest of the activity's life.
     */
    private var mFanGiftList: List<FanGift>? = null
    private lateinit var mAdapter: FanAdapter
    private lateinit var mViewModel: FansAidDetailActivityViewModel
    private lateinit var mLoginReceiver: LoginReceiver
    /**
     * Created lazily on the first showGiftDialog call and reused afterwards.
     */
    private var mPickGiftDialog: FanPickGiftDialog? = null
    private var mStarId = 0
    private var mStarUserId = 0
    /**
     * Defaults to IN_PROGRESS, so a buy click before the detail arrives takes the in-progress
     * path.
     */
    private var mAidState: FansAid.Companion.AidState = FansAid.Companion.AidState.IN_PROGRESS
    private val mPriceFormatter = DecimalFormat("0.00")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans_aid_detail)

        //获取数据
        mProductId = intent.getIntExtra(PRODUCT_ID, 0)
        mVersion = intent.getIntExtra(VERSION, 0)
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        //初始化主图
        mScreenWidth = resources.displayMetrics.widthPixels
        val mainImgHeight = (mScreenWidth / ASPECT_RATIO_MAIN_IMG).toInt()
        // The params are assigned back so the new height takes effect.
        var layoutParams = imgMain.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = mainImgHeight
        imgMain.layoutParams = layoutParams

        //设置RecyclerView
        mAdapter = FanAdapter(mFanList)
        recyclerViewFan.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewFan.adapter = mAdapter

        //设置WebView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()

        //设置小贴士WebView
        webViewTips.settings.javaScriptEnabled = true
        webViewTips.webViewClient = WebViewClient()

        mViewModel = ViewModelProviders.of(this).get(FansAidDetailActivityViewModel::class.java)
        mViewModel.apply {
            //获取粉丝列表
            getFan(false).observe(this@FansAidDetailActivity, Observer { fanList ->
                if (fanList != null) {
                    // Refills the same list given to the adapter instead of replacing it, then
                    // notifies it; a null result keeps the current fans.
                    mFanList.clear()
                    mFanList.addAll(fanList)
                    mAdapter.notifyDataSetChanged()
                }
            })

            //获取商品详情
            getNearbyProductDetail(false).observe(this@FansAidDetailActivity, Observer { data ->
                data?.let {
                    it.data?.run {
                        // Stored before the fan request below and for the all-fans screen, both of
                        // which need the star id.
                        mStarId = starId
                        Glide.with(this@FansAidDetailActivity).load("$picUrl").into(imgMain)
                        txtTitle.text = name
                        // "0.00" always gives two decimals, e.g. 12.5 becomes "¥ 12.50".
                        txtPrice.text = "\u00A5 ${mPriceFormatter.format(productPrice)}"
                        txtRaisedPrice.text = "\u00A5 ${mPriceFormatter.format(aidTotal)}"
                        // The text is capped at 100 and rounded, e.g. 66.6 shows "67%" while the
                        // bar gets 66 from toInt().
                        txtProgress.text = "${DecimalFormat("0").format(min(percentage, 100.0))}%"
                        progressBar.progress = percentage.toInt()
                        txtDeadline.text = "结束日期：$saleEndTime"
                        webView.loadUrl(content)

                        //进行中 0，已结束 1
                        when (aidStatus) {
                            0 -> {
                                mAidState = FansAid.Companion.AidState.IN_PROGRESS
                                txtState.text = "进行中"
                            }

                            1 -> {
                                mAidState = FansAid.Companion.AidState.FINISHED
                                txtState.text = "已结束"
                            }

                            else -> {
                                mAidState = FansAid.Companion.AidState.UNSTARTED
                                txtState.text = "未开始"
                            }
                        }

                        // The fan list is requested only here because it depends on mStarId from
                        // this response.
                        mViewModel.getFan(true, mStarId, 1, 20)
                    }
                    // Handled apart from the product data, so either part may be missing without
                    // affecting the other.
                    it.webmaster?.run {
                        mWebmasterUserId = userId
                        mShopId = shopId
                        mIsFollowStar = isFollowStar
                        Glide.with(this@FansAidDetailActivity).load(userUrl).into(imgAvatar)
                        txtName.text = nickName

                        displayByFollow()
                    }
                }
            })

            //获取应援礼物列表
            getFanGift(false).observe(this@FansAidDetailActivity, Observer { giftList ->
                LatteLoader.stopLoading()
                if (giftList != null) {
                    mFanGiftList = giftList

                    // Each non-null gift result opens the dialog, so a fetch leads straight to
                    // gift picking.
                    showGiftDialog()
                }
            })

            //关注商家
            followStar(false, 0, 0).observe(this@FansAidDetailActivity, Observer { baseResponse ->
                LatteLoader.stopLoading()
                baseResponse?.run {
                    showToast(this@FansAidDetailActivity, msg ?: "")

                    if (success) {
                        // The local flag changes only on success, so a failed request keeps the
                        // button text as it was.
                        mIsFollowStar = true
                        displayByFollow()

                        //刷新关注商家列表
                        if (PreferenceManager.getDefaultSharedPreferences(this@FansAidDetailActivity).getBoolean("PK_IS_SHOW_STARS", false)) {
                            LocalBroadcastManager.getInstance(this@FansAidDetailActivity).sendBroadcast(Intent("com.caldalix.eentertainment.ON_FOLLOW_STAR"))
                        }
                    }
                }
            })

            //取消关注商家
            unfollowStar(false, 0, 0).observe(this@FansAidDetailActivity, Observer { baseResponse ->
                LatteLoader.stopLoading()
                baseResponse?.run {
                    showToast(this@FansAidDetailActivity, msg ?: "")

                    if (success) {
                        // Same rules as following: the flag is cleared only on success and the
                        // broadcast depends on the same preference.
                        mIsFollowStar = false
                        displayByFollow()

                        //刷新关注商家列表
                        if (PreferenceManager.getDefaultSharedPreferences(this@FansAidDetailActivity).getBoolean("PK_IS_SHOW_STARS", false)) {
                            LocalBroadcastManager.getInstance(this@FansAidDetailActivity).sendBroadcast(Intent("com.caldalix.eentertainment.ON_UNFOLLOW_STAR"))
                        }
                    }
                }
            })

            //获取应援小贴士
            getNews(false, 0, 0, 0, 0).observe(this@FansAidDetailActivity, Observer { newsListResponse ->
                if (newsListResponse != null && newsListResponse.success) {
                    newsListResponse.data?.let {
                        if (it.isNotEmpty()) {
                            it[0]?.run {
                                webViewTips.loadUrl(content)
                            }
                        }
                    }
                }
            })

            // These calls start the two requests whose results reach the observers registered
            // above.
            mViewModel.getNearbyProductDetail(true, mProductId, mUserId, mVersion)      //需要传入商品Id、用户Id、版本
            mViewModel.getNews(true, 21, 1, 1, 0)           //需要传入应援小贴士的Id
        }

        imgBtnBack.setOnClickListener(this)
        btnBuy.setOnClickListener(this)
        imgBtnCart.setOnClickListener(this)
        txtAllFans.setOnClickListener(this)
        txtFollow.setOnClickListener(this)
        imgAvatar.setOnClickListener(this)

        //设置网页无法长按操作
        webView.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        webViewTips.setOnLongClickListener {
            return@setOnLongClickListener true
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        mLoginReceiver = LoginReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, IntentFilter("com.caldalix.eentertainment.LOGIN"))
    }

    private fun showGiftDialog() {
        if (mPickGiftDialog == null) {
            // The callback reads mProductId and mVersion, which do not change after onCreate, so
            // keeping one dialog instance is enough.
            mPickGiftDialog = FanPickGiftDialog.newInstance(mScreenWidth) { count, standard, orderId ->
                val intent = Intent(this, OrderConfirmActivity::class.java)
                // The product id is sent as a string, while version, count and the order id from
                // the dialog are sent as they arrive.
                intent.putExtra("ORDER_IDS", mProductId.toString())
                intent.putExtra("ORDER_VERSION", mVersion)
                intent.putExtra("ORDER_ID", orderId)
                intent.putExtra("ORDER_SOURCE", 0)
                intent.putExtra("ORDER_COUNT", count)
                intent.putExtra("ORDER_TYPE", 3)
                intent.putExtra("IS_NEED_ADDRESS", false)
                startActivity(intent)
            }
        }

        mPickGiftDialog?.run {
            // If no gift list is cached, the dialog keeps whatever list it had before.
            mFanGiftList?.let {
                mGiftList = it
            }
            // Shown again with the same tag on every call, reusing the stored instance.
            show(supportFragmentManager, PICK_GIFT_DIALOG_TAG)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnBuy -> {        //购买
                when (mAidState) {
                    FansAid.Companion.AidState.IN_PROGRESS -> {
                        // Not logged in sends the user to login; after a login broadcast the next
                        // click passes this check.
                        if (mUserId > 0) {
                            // The first click fetches gifts behind a loader and the observer opens
                            // the dialog; later clicks open it directly.
                            if (mFanGiftList == null) {
                                LatteLoader.showLoading(this)
                                mViewModel.getFanGift(true, mProductId, mVersion)
                            } else {
                                showGiftDialog()
                            }
                        } else {
                            startActivity(Intent(this, LoginActivity::class.java))
                            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                        }
                    }

                    FansAid.Companion.AidState.FINISHED -> {
                        showToast(this, "该应援已结束")
                    }

                    FansAid.Companion.AidState.UNSTARTED -> {
                        showToast(this, "该应援尚未开始")
                    }
                }
            }
            R.id.imgBtnBack -> {        //返回
                launchMainActivity(this)
                finish()
            }
            R.id.imgBtnCart -> {        //购物车
                startActivity(Intent(this, CartActivity::class.java))
            }
            R.id.txtFollow -> {         //关注
                // Reads the stored id again here instead of using mUserId.
                val userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
                if (userId > 0) {
                    LatteLoader.showLoading(this)

                    // The request depends on the current state, which changes only when the
                    // response reports success.
                    if (mIsFollowStar) {
                        mViewModel.unfollowStar(true, mWebmasterUserId, userId)
                    } else {
                        mViewModel.followStar(true, mWebmasterUserId, userId)
                    }
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                    overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                }
            }
            R.id.txtAllFans -> {        //全部粉丝
                val intent = Intent(this, FanAidListActivity::class.java)
                intent.putExtra("STAR_ID", mStarId)
                startActivity(intent)
            }
            R.id.imgAvatar -> {     //商家头像
                // Avatar taps are ignored until a positive shop id has arrived.
                if (mShopId > 0) {
                    val intent = Intent(this, FanDetailActivity::class.java)
                    intent.putExtra("FAN_ID", mWebmasterUserId)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver)
    }

    override fun onBackPressed() {
        // The main activity is launched before the normal back handling, as with the back button.
        launchMainActivity(this)

        super.onBackPressed()
    }

    private fun displayByFollow() {
        // With no shop the button is hidden, and nothing here makes it visible again later.
        if (mShopId > 0) {
            if (mIsFollowStar) {
                txtFollow.text = "已关注"
            } else {
                txtFollow.setText(R.string.follow)
            }
        } else {
            txtFollow.visibility = View.GONE
        }
    }

    inner class LoginReceiver : BroadcastReceiver() {
        /**
         * Needs a non-null context and intent; the intent's contents are ignored and the user id
         * is read again from preferences.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let {
                intent?.let {
                    mUserId = PreferenceManager.getDefaultSharedPreferences(this@FansAidDetailActivity).getInt("PK_USER_ID", 0)
                }
            }
        }
    }
}
