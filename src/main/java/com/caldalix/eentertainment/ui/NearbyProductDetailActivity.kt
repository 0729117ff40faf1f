/*
 * Shows one nearby product's detail page and lets the user follow its star, add the product to the
 * cart or buy it. onCreate reads the product id and version from the intent and the user id from
 * default shared preferences, then lays out the page. Each view model method is called twice here.
 * The first call passes false and is used only to get the LiveData that gets observed. The later
 * call passes true with real arguments to start the load, and it runs after all observers are
 * attached. Both cart and buy clicks go through the product type list and a shared dialog, whose
 * callback reads mUserAction. Local LOGIN and ON_CART_DELETE broadcasts refresh the user id, the
 * detail and the cart count.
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
import android.text.TextUtils
import android.view.View
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.NearbyProductType
import com.caldalix.eentertainment.data.net.AddToShoppingCartResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.GetProductDetilResponse
import com.caldalix.eentertainment.data.viewmodel.NearbyProductDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.launchMainActivity
import com.caldalix.eentertainment.util.toTimestamp
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

import kotlinx.android.synthetic.main.activity_nearby_product_detail.*

import java.text.DecimalFormat

/**
 * Implements OnClickListener once and dispatches on the view id for the six clickable views wired
 * up in onCreate.
 */
class NearbyProductDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Falls back to 0 when the PRODUCT_ID extra is missing. It is sent with every product request
     * and passed to the order screen.
     */
    private var mProductId = 0
    private var mVersion = 0
    /**
     * A value of 0 means nobody is logged in, and onBottomButtonClick checks for a value greater
     * than 0. It is read in onCreate and re-read when the LOGIN broadcast arrives.
     */
    private var mUserId = 0
    /**
     * Both star ids stay 0 until the detail response carries a star. mStarId is sent to
     * StarDetailActivity and mStarUserId to the follow and unfollow calls.
     */
    private var mStarId = 0
    private var mStarUserId = 0
    private var mIsFollowStar = false

    /**
     * Stays null until getProductType delivers a list. While it is null, a bottom button click
     * fetches the list instead of opening the dialog.
     */
    private var mProductTypeList: List<NearbyProductType>? = null
    /**
     * Created lazily on the first showTypeCountDialog call and reused after that, so its callback
     * is built only once.
     */
    private var mTypeCountDialog: NearbyProductTypeAndCountDialog? = null

    private lateinit var mViewModel: NearbyProductDetailActivityViewModel

    private lateinit var mLoginReceiver: LoginReceiver
    /**
     * Set from the detail response and handed to the type dialog as its main image. It stays an
     * empty string if the detail has not loaded.
     */
    private var mPicUrl = ""

    /**
     * Records which bottom button was pressed last. The dialog callback reads it only when the
     * user confirms, so a reused dialog follows the latest choice.
     */
    private var mUserAction = UserAction.ADD_TO_CART

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_product_detail)

        val intent = intent
        mProductId = intent.getIntExtra(PRODUCT_ID, 0)
        mVersion = intent.getIntExtra(VERSION, 0)

        PreferenceManager.getDefaultSharedPreferences(this@NearbyProductDetailActivity).apply {
            mUserId = getInt("PK_USER_ID", 0)
        }

        // 根据宽高比计算主图高度
        val screenWidth = resources.displayMetrics.widthPixels
        // The width is divided by the ratio to get the height. For example, a 1080-pixel screen
        // gives 1080 / 1.1694915 ≈ 923.48, which truncates to 923 pixels.
        val imgHeight = (screenWidth / ASPECT_RATIO_MAIN_IMG).toInt()
        (imgMain.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.height = imgHeight
        }
        // Setting layoutParams again makes the view request a new layout, so the changed height
        // takes effect.
        imgMain.layoutParams = imgMain.layoutParams

        webView.apply {
            // Setting a plain WebViewClient keeps pages that the content opens inside this WebView
            // instead of handing them to an external browser.
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }

        webViewTips.apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }

        // The view model is scoped to this activity, so its LiveData survives configuration
        // changes.
        mViewModel = ViewModelProviders.of(this@NearbyProductDetailActivity)
                .get(NearbyProductDetailActivityViewModel::class.java)

        // 展示商品详情
        mViewModel.getNearbyProductDetail(false).observe(this@NearbyProductDetailActivity, Observer<GetProductDetilResponse?> { response ->
            response?.data?.let {
                mPicUrl = it.picUrl.toString()
                Glide.with(this@NearbyProductDetailActivity)
                        .load(mPicUrl)
                        .into(imgMain)

                txtTitle.text = it.name

                // If both prices are equal, one price is shown. If they differ and the smaller one
                // is 0.0, only the larger is shown. Otherwise a range is shown, for example 12.5
                // and 30 give "¥ 12.50 ~ 30.00".
                if (it.productPrice == it.bigPrice) {
                    txtPrice.text = "¥ ${DecimalFormat("0.00").format(it.productPrice)}"
                } else {
                    val bigValue = Math.max(it.productPrice, it.bigPrice)
                    val smallValue = Math.min(it.productPrice, it.bigPrice)
                    if (smallValue == 0.0) {
                        txtPrice.text = "¥ ${DecimalFormat("0.00").format(bigValue)}"
                    } else {
                        txtPrice.text = "¥ ${DecimalFormat("0.00").format(smallValue)} ~ ${DecimalFormat("0.00").format(bigValue)}"
                    }
                }

                txtSales.text = "销量：${it.orders}"

                webView.loadUrl(it.content)

                // The countdown is shown only when both sale times are non-empty.
                // TextUtils.isEmpty is true for null, so the non-null assertions below depend on
                // this check.
                if (TextUtils.isEmpty(it.saleStartTime) || TextUtils.isEmpty(it.saleEndTime)) {
                    pcv.visibility = View.GONE
                } else {
                    pcv.apply {
                        startTime = it.saleStartTime!!.toTimestamp()
                        endTime = it.saleEndTime!!.toTimestamp()
                    }
                    // Called only after both startTime and endTime are assigned.
                    pcv.startCountdown()
                }
            }

            // Handled apart from data, so the star section updates even if the product data is
            // absent. It stores the ids that the avatar and follow clicks need.
            response?.star?.apply {
                mStarId = id
                mStarUserId = userId

                Glide.with(this@NearbyProductDetailActivity)
                        .load(picUrl.toString())
                        .apply(GLIDE_OPTIONS_AVATAR)
                        .into(imgAvatar)

                txtName.text = starName

                mIsFollowStar = isFollowStar
                displayByFollow()
            }
        })

        // 监听加入购物车，显示msg
        mViewModel.addToCart(false).observe(this@NearbyProductDetailActivity, Observer<AddToShoppingCartResponse?> {
            // The loader is stopped even when the response is null. The badge dot is refreshed
            // only when success is true, using the server's cart count.
            LatteLoader.stopLoading()
            it?.apply {
                showToast(this@NearbyProductDetailActivity, msg ?: "服务器异常")
                if (success) {
                    displayCartDot(shopCardCount)
                }
            }
        })

        // 获取商品种类
        mViewModel.getProductType(false)
                .observe(this@NearbyProductDetailActivity, Observer<List<NearbyProductType>?> {
                    // Every delivery caches the list and opens the dialog at once. This is how the
                    // fetch started in onBottomButtonClick ends in the dialog.
                    LatteLoader.stopLoading()
                    it?.let {
                        mProductTypeList = it
                        showTypeCountDialog()
                    }
                })

        // 关注达人
        mViewModel.followStar(false, 0, 0)
                .observe(this@NearbyProductDetailActivity, Observer<BaseResponse?> {
                    LatteLoader.stopLoading()
                    it?.let { response ->
                        showToast(this@NearbyProductDetailActivity, response.msg ?: "")
                        // On success the label flips to followed. The broadcast is sent only when
                        // the PK_IS_SHOW_STARS preference is true.
                        if (response.success) {
                            mIsFollowStar = true
                            displayByFollow()
                            if (PreferenceManager.getDefaultSharedPreferences(this@NearbyProductDetailActivity)
                                            .getBoolean("PK_IS_SHOW_STARS", false)) {
                                LocalBroadcastManager.getInstance(this@NearbyProductDetailActivity)
                                        .sendBroadcast(Intent("com.caldalix.eentertainment.ON_FOLLOW_STAR"))
                            }
                        }
                    }
                })

        // 取消关注达人
        mViewModel.unfollowStar(false, 0, 0)
                .observe(this@NearbyProductDetailActivity, Observer<BaseResponse?> {
                    LatteLoader.stopLoading()
                    it?.let { response ->
                        showToast(this@NearbyProductDetailActivity, response.msg ?: "")
                        // Mirrors the follow observer. It clears mIsFollowStar and sends the
                        // unfollow broadcast under the same preference check.
                        if (response.success) {
                            mIsFollowStar = false
                            displayByFollow()
                            if (PreferenceManager.getDefaultSharedPreferences(this@NearbyProductDetailActivity)
                                            .getBoolean("PK_IS_SHOW_STARS", false)) {
                                LocalBroadcastManager.getInstance(this@NearbyProductDetailActivity)
                                        .sendBroadcast(Intent("com.caldalix.eentertainment.ON_UNFOLLOW_STAR"))
                            }
                        }
                    }
                })

        // 获取用户购物车数量
        mViewModel.getCartNum(false, 0).observe(this@NearbyProductDetailActivity, Observer<Int?> {
            // A count of 0 or less hides the cart dot, and anything greater shows it.
            it?.apply {
                displayCartDot(it)
            }
        })

        // 获取商品须知
        mViewModel.getNews(false, 0, 0, 0, 0).observe(this@NearbyProductDetailActivity, Observer<GetCommoncontentListResponse?> { response ->
            response?.let {
                if (it.success) {
                    it.data?.let {
                        // Only the first entry of the list is used, and its content is loaded as
                        // the tips page URL. An empty list leaves the tips view untouched.
                        if (it.isNotEmpty()) {
                            val newsInfo: GetCommoncontentListModel? = it[0]
                            newsInfo?.apply {
                                webViewTips.loadUrl(content)
                            }
                        }
                    }
                }
            }
        })

        // These requests are started only after every observer above is attached, so their first
        // results have an observer to reach.
        mViewModel.let {
            it.getNearbyProductDetail(true, mProductId, mUserId, mVersion)
            it.getCartNum(true, mUserId)
            it.getNews(true, 20, 1, 1, 0)
        }

        imgBtnBack.setOnClickListener(this@NearbyProductDetailActivity)
        btnBuy.setOnClickListener(this@NearbyProductDetailActivity)
        imgBtnCart.setOnClickListener(this@NearbyProductDetailActivity)
        btnAddToCart.setOnClickListener(this@NearbyProductDetailActivity)
        txtFollow.setOnClickListener(this@NearbyProductDetailActivity)
        imgAvatar.setOnClickListener(this@NearbyProductDetailActivity)

        // 禁用长按选择文字
        webView.setOnLongClickListener { true }
        webViewTips.setOnLongClickListener { true }

        // Listens for the two actions through LocalBroadcastManager. onDestroy unregisters the
        // receiver.
        mLoginReceiver = LoginReceiver()
        val receiverIntentFilter = IntentFilter()
        receiverIntentFilter.addAction("com.caldalix.eentertainment.LOGIN")
        receiverIntentFilter.addAction("com.caldalix.eentertainment.ON_CART_DELETE")
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mLoginReceiver, receiverIntentFilter)
    }

    private fun displayByFollow() {
        if (mIsFollowStar) {
            txtFollow.text = "已关注"
        } else {
            // The followed label is a literal string, while the unfollowed label comes from a
            // string resource.
            txtFollow.setText(R.string.follow)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnBack -> {
                // Opens the main activity before finishing, so leaving this page goes back to the
                // main screen.
                launchMainActivity(this)
                finish()
            }

            R.id.imgBtnCart -> {
                PreferenceManager.getDefaultSharedPreferences(this@NearbyProductDetailActivity).apply {
                    val userId = getInt("PK_USER_ID", 0)
                    // The login state is read fresh from preferences here, not from mUserId. A
                    // user who has no id greater than 0 is sent to the login screen, which slides
                    // up.
                    if (userId > 0) {
                        startActivity(Intent(this@NearbyProductDetailActivity,
                                CartActivity::class.java))
                    } else {
                        startActivity(Intent(this@NearbyProductDetailActivity,
                                LoginActivity::class.java))
                        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                    }
                }
            }

            R.id.btnAddToCart -> {
                mUserAction = UserAction.ADD_TO_CART
                onBottomButtonClick()
            }

            R.id.btnBuy -> {
                mUserAction = UserAction.BUY
                onBottomButtonClick()
            }

            // mStarId is still 0 if the avatar is tapped before the detail has loaded.
            R.id.imgAvatar -> {
                startActivity(Intent(this@NearbyProductDetailActivity,
                        StarDetailActivity::class.java).apply {
                    putExtra("STAR_ID", mStarId)
                })
            }

            R.id.txtFollow -> {
                PreferenceManager.getDefaultSharedPreferences(this@NearbyProductDetailActivity)
                        .getInt("PK_USER_ID", 0).let {
                            // The current mIsFollowStar decides whether this tap unfollows or
                            // follows. The loader stays up until the matching observer stops it.
                            if (it > 0) {
                                LatteLoader.showLoading(this@NearbyProductDetailActivity)
                                if (mIsFollowStar) {
                                    mViewModel.unfollowStar(true, mStarUserId, it)
                                } else {
                                    mViewModel.followStar(true, mStarUserId, it)
                                }
                            } else {
                                startActivity(Intent(this@NearbyProductDetailActivity,
                                        LoginActivity::class.java))
                                overridePendingTransition(R.anim.slide_up_enter_fast,
                                        R.anim.stay_still)
                            }
                        }
            }
        }
    }

    /**
     * Unregisters the receiver that was registered in onCreate. The countdown is stopped only if
     * it is running.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mLoginReceiver)
        if (pcv.isRunning) {
            pcv.stopCountdown()
        }
    }

    /**
     * On every call the cached type list and main image are pushed again before showing, so a
     * reused dialog always shows current data.
     */
    private fun showTypeCountDialog() {
        if (mTypeCountDialog == null) {
            mTypeCountDialog = NearbyProductTypeAndCountDialog
                    .newInstance { buyCount, standard, typeId ->
                        if (mUserAction == UserAction.ADD_TO_CART) {
                            LatteLoader.showLoading(this@NearbyProductDetailActivity)
                            // The dialog's chosen standard and count are sent with the product id,
                            // version and mUserId. The loader is stopped by the addToCart
                            // observer.
                            mViewModel.addToCart(true,
                                    mProductId,
                                    mVersion,
                                    buyCount,
                                    mUserId,
                                    standard)
                        } else {
                            // The buy path skips the cart and opens order confirmation. The
                            // product id goes in as a string, and the chosen typeId goes in as
                            // ORDER_ID.
                            startActivity(Intent(this@NearbyProductDetailActivity,
                                    OrderConfirmActivity::class.java).apply {
                                putExtra("ORDER_IDS", mProductId.toString())
                                putExtra("ORDER_VERSION", mVersion)
                                putExtra("ORDER_ID", typeId)
                                putExtra("ORDER_SOURCE", 0)
                                putExtra("ORDER_COUNT", buyCount)
                                putExtra("ORDER_TYPE", 1)
                            })
                        }
                    }
        }
        mProductTypeList?.let { mTypeCountDialog!!.mTypeList = it }
        mTypeCountDialog!!.mMainImg = mPicUrl
        mTypeCountDialog!!.show(supportFragmentManager, TYPE_COUNT_DIALOG_TAG)
    }

    /**
     * Login is required, judged by mUserId. The first click fetches the types, and its observer
     * opens the dialog. Later clicks reuse the cached list at once.
     */
    private fun onBottomButtonClick() {
        if (mUserId > 0) {
            if (mProductTypeList == null) {
                LatteLoader.showLoading(this)
                mViewModel.getProductType(true, mProductId, mVersion)
            } else {
                showTypeCountDialog()
            }
        } else {
            startActivity(Intent(this@NearbyProductDetailActivity, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
        }
    }

    /**
     * Opens the main activity first. The default back handling then finishes this activity.
     */
    override fun onBackPressed() {
        launchMainActivity(this)
        super.onBackPressed()
    }

    /**
     * Shows the badge dot only for a positive cart count.
     */
    private fun displayCartDot(int: Int) {
        dot.visibility = if (int > 0) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing if the context, intent or action is null. LOGIN reloads the user id and then
     * the detail, because the follow state in the response depends on which user asks.
     * ON_CART_DELETE only refreshes the cart count.
     */
    inner class LoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let { c ->
                intent?.let { i ->
                    i.action?.let {
                        when (it) {
                            "com.caldalix.eentertainment.LOGIN" -> {
                                PreferenceManager.getDefaultSharedPreferences(this@NearbyProductDetailActivity).apply {
                                    mUserId = getInt("PK_USER_ID", 0)
                                }

                                mViewModel.getNearbyProductDetail(true, mProductId, mUserId, mVersion)
                            }

                            "com.caldalix.eentertainment.ON_CART_DELETE" -> {
                                mViewModel.getCartNum(true, mUserId)
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ProductDetail"
        /**
         * The screen width is divided by this value to give the main image height in onCreate.
         */
        private const val ASPECT_RATIO_MAIN_IMG = 1.1694915f
        private const val TYPE_COUNT_DIALOG_TAG = "TYPE_COUNT_DIALOG_TAG"

        private enum class UserAction {
            ADD_TO_CART,
            BUY
        }

        /**
         * PRODUCT_ID and VERSION are public intent extra keys that callers use to open this
         * screen.
         */
        const val PRODUCT_ID = "PRODUCT_ID"
        const val VERSION = "VERSION"
    }
}
