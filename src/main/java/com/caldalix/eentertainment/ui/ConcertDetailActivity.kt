/*
 * Shows a concert product's detail page and leads the user from it into ticket ordering. Detail,
 * guest stars, customer-service phone and a tips article come from a ViewModel as LiveData.
 * onCreate attaches every observer before it sends the requests, so each result lands in the views
 * or fields. The ticket list is fetched only on the first buy tap, and mTicketRequested makes the
 * observer open the picking dialog when that list arrives. mUserId comes from default shared
 * preferences and is refreshed by a local login broadcast, while mStatus, taken from the detail
 * response, decides what the buy button does.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ConcertTicket
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.adapter.StarAdapter
import com.caldalix.eentertainment.data.net.GetProductDetilAssistStarModel
import com.caldalix.eentertainment.data.viewmodel.ConcertDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.eentertainment.util.launchMainActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import java.text.DecimalFormat
import kotlin.math.max
import kotlin.math.min

/**
 * Handles its own clicks for back, buy and call; both the back button and the system back press
 * launch the main activity first.
 */
class ConcertDetailActivity : BaseActivity(), View.OnClickListener {

    //购票状态（0：购买，1：已结束，2：未开始）
    var mStatus = 0

    //下单类型
    var mOrderType = 0

    //产品ID
    var mProductId = 0

    //产品版本
    var mVersion = 0

    //用户ID
    private var mUserId = 0

    //View Model
    private lateinit var mViewModel: ConcertDetailActivityViewModel

    private lateinit var mBtnBuy: Button

    private lateinit var mImgBtnCall: ImageButton

    //Star
    val mStarList = ArrayList<Star>()
    lateinit var mAdapter: StarAdapter

    /**
     * Stays null until a ticket response arrives; once set, later buy taps open the dialog without
     * another request.
     */
    private var mConcertTicketList: List<ConcertTicket>? = null

    /**
     * Set by a buy tap that started a ticket request and cleared when the list arrives, so another
     * emission of the same LiveData does not reopen the dialog.
     */
    private var mTicketRequested = false

    /**
     * Built once on first use and reused for every later show; its callback forwards the picked
     * count and orderId, together with this activity's product fields, to order confirmation.
     */
    private val mPickTicketDialog: ConcertPickTicketDialog by lazy {
        ConcertPickTicketDialog.newInstance { count, standard, orderId ->

            val intent = Intent(this@ConcertDetailActivity, OrderConfirmActivity::class.java)
            intent.putExtra("ORDER_IDS", mProductId.toString())         //产品ID
            intent.putExtra("ORDER_VERSION", mVersion)                  //产品版本
            intent.putExtra("ORDER_ID", orderId)
            intent.putExtra("ORDER_SOURCE", 0)                          //下单来源
            intent.putExtra("ORDER_COUNT", count)                       //购票数量
            intent.putExtra("ORDER_TYPE", mOrderType)                   //下单类型
            startActivity(intent)
        }
    }

    //广播接收器
    private lateinit var mLoginReceiver: LoginReceiver

    //客服电话
    private var mPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concert_detail)

        // Missing extras fall back to 0, and the order type falls back to 2.
        mProductId = intent.getIntExtra(PRODUCT_ID, 0)
        mVersion = intent.getIntExtra(VERSION, 0)
        mOrderType = intent.getIntExtra("ORDER_TYPE", 2)
        // A value of 0 counts as logged out, because the buy branch only proceeds when mUserId >
        // 0.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mBtnBuy = findViewById(R.id.btnBuy)
        mImgBtnCall = findViewById(R.id.imgBtnCall)

        //Star
        mAdapter = StarAdapter(mStarList)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewStar)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = mAdapter

        //Web View
        findViewById<WebView>(R.id.webView).run {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }

        //Web View Tips
        findViewById<WebView>(R.id.webViewTips).run {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }

        // Each getter is first called with false only to get the LiveData observed here; the calls
        // with true near the end pass the request arguments.
        val viewModel = ViewModelProviders.of(this)[ConcertDetailActivityViewModel::class.java]

        viewModel.getStar(false).observe(this, Observer { starList ->
            if (starList != null) {
                mStarList.clear()
                mStarList.addAll(starList)
                mAdapter.notifyDataSetChanged()
            }
        })

        viewModel.getConcertDetail(false).observe(this, Observer { concertDetailResponse ->
            if (concertDetailResponse != null) {
                concertDetailResponse.data?.run {
                    Glide.with(this@ConcertDetailActivity)
                        .load("$picUrl")
                        .into(findViewById<ImageView>(R.id.imgMain))
                    findViewById<TextView>(R.id.txtTitle).text = name
                    // min and max make the order of the two prices irrelevant, e.g. productPrice
                    // 280 and bigPrice 80 give "￥80.00-￥280.00", and equal prices give a single
                    // "￥80.00".
                    findViewById<TextView>(R.id.txtPrice).text = if (productPrice == bigPrice) "￥${mPriceFormatter.format(productPrice)}" else "￥${mPriceFormatter.format(min(productPrice, bigPrice))}-￥${mPriceFormatter.format(max(productPrice, bigPrice))}"
                    findViewById<TextView>(R.id.txtTime).text = startTime
                    // A null duration is shown as 0 minutes.
                    findViewById<TextView>(R.id.txtDuration).text = "演出时长约${duration ?: 0}分钟（以现场为准）"
                    findViewById<TextView>(R.id.txtVenue).text = venue
                    findViewById<TextView>(R.id.txtPlace).text = site
                    findViewById<WebView>(R.id.webView).loadUrl(content)
                    // Read later by the buy click to choose between ordering and the ended or
                    // not-started toasts.
                    mStatus = aidStatus
                }

                // Converts the guest stars on a background thread, skipping null entries and
                // turning a null starName into an empty string. The result replaces whatever the
                // getStar observer put into mStarList, so whichever result arrives last is shown.
                concertDetailResponse.assistStar?.let { starList ->
                    object : AsyncTask<List<GetProductDetilAssistStarModel?>, Void, List<Star>>(){
                        override fun doInBackground(vararg params: List<GetProductDetilAssistStarModel?>): List<Star> {
                            val result = ArrayList<Star>()
                            for (model in params[0]) {
                                model?.let {
                                    result.add(Star(it.id, "${it.picUrl}", false, it.starName ?: "", false))
                                }
                            }
                            return result
                        }

                        override fun onPostExecute(result: List<Star>?) {
                            if (result != null) {
                                mStarList.clear()
                                mStarList.addAll(result)
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    }.execute(starList)
                }
            }
        })

        viewModel.getConcertTicket(false).observe(this, Observer { concertTicketList ->
            LatteLoader.stopLoading()
            if (concertTicketList != null) {
                mConcertTicketList = concertTicketList
                if (mTicketRequested) {
                    mTicketRequested = false
                    showTicketDialog()
                }
            }
        })

        viewModel.getCustomerService(false).observe(this, Observer {
            if (it != null) {
                mPhone = it
            }
        })

        viewModel.getNews(false, 0, 0, 0, 0).observe(this, Observer {
            // Only a successful response is used, and only the content of its first non-null item
            // is loaded into the tips view.
            if (it != null && it.success) {
                it.data?.let {list ->
                    if (!list.isEmpty()) {
                        list[0]?.let {model ->
                            findViewById<WebView>(R.id.webViewTips).loadUrl(model.content)
                        }
                    }
                }
            }
        })

        viewModel.getConcertDetail(true, mProductId, mUserId, mVersion)
        viewModel.getCustomerService(true)
        viewModel.getNews(true, 22, 1, 1, 0)
        mViewModel = viewModel

        findViewById<View>(R.id.imgBtnBack).setOnClickListener(this)
        mBtnBuy.setOnClickListener(this)
        mImgBtnCall.setOnClickListener(this)
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        findViewById<WebView>(R.id.webView).setOnLongClickListener {
            true
        }
        findViewById<WebView>(R.id.webViewTips).setOnLongClickListener {
            true
        }

        mLoginReceiver = LoginReceiver()
        // Paired with the unregister in onDestroy; the receiver lives as long as this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, IntentFilter("com.caldalix.eentertainment.LOGIN"))
    }

    /**
     * Sets the ticket list on the dialog only when it is non-null. The phone is copied only while
     * the dialog's own value is still empty, so once filled, later changes to mPhone do not reach
     * it.
     */
    private fun showTicketDialog() {
        mPickTicketDialog.run {
            mConcertTicketList?.let {
                this.mTicketList = it
            }
            if (this.customerServicePhone.isEmpty()) {
                this.customerServicePhone = mPhone
            }
            show(this@ConcertDetailActivity.supportFragmentManager, PICK_TICKET_DIALOG_TAG)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBtnBack -> {
                launchMainActivity(this)
                finish()
            }
            R.id.imgBtnCall -> {
                // Does nothing until the customer-service phone has arrived.
                if (mPhone.isEmpty()) {
                    return
                }
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:$mPhone")
                intent.data = data
                startActivity(intent)
            }
            R.id.btnBuy -> {
                // The status codes follow the field comment above, and any other value makes the
                // tap do nothing.
                when (mStatus) {
                    0 -> {
                        if (mUserId > 0) {
                            // The first tap fetches the tickets and lets the observer open the
                            // dialog; later taps reuse the cached list.
                            if (mConcertTicketList == null) {
                                LatteLoader.showLoading(this)
                                mTicketRequested = true
                                mViewModel.getConcertTicket(true, mProductId, mVersion)
                            } else {
                                showTicketDialog()
                            }
                        } else {
                            // After a login the broadcast refreshes mUserId, so the next tap
                            // reaches the ticket branch.
                            startActivity(Intent(this, LoginActivity::class.java))
                            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                        }
                    }
                    1 -> showToast(this, "已结束")
                    2 -> showToast(this, "尚未开始")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver)
    }

    override fun onBackPressed() {
        // Launches the main activity before super finishes this one, matching the back button.
        launchMainActivity(this)
        super.onBackPressed()
    }

    /**
     * 登录广播
     */
    inner class LoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@ConcertDetailActivity)
                // The user id is read again from preferences; the broadcast's own extras are
                // ignored.
                mUserId = sharedPreferences.getInt("PK_USER_ID", 0)
            }
        }
    }

    companion object {
        const val PRODUCT_ID = "PRODUCT_ID"
        const val VERSION = "VERSION"
        private const val PICK_TICKET_DIALOG_TAG = "PICK_TICKET_DIALOG_TAG"
    }

    /**
     * Although it is declared last, it is initialised when the activity is constructed, so it is
     * ready before any detail observer runs.
     */
    val mPriceFormatter = DecimalFormat("0.00")
}
