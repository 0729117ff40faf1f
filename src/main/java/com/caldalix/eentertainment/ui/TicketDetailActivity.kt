/*
 * Shows the details of one ticket order. initData reads the order id and type from the intent and
 * the user id from the default shared preferences, gets the view model, and registers two
 * observers. initViews then starts both loads with those ids. initViews uses the lateinit
 * mViewModel and the ids, so initData has to run first. The ticket observer fills the product and
 * receiver views, and the customer service observer keeps a phone number that a tap on txtService
 * dials.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.TicketDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS

class TicketDetailActivity : SimpleBaseActivity(), View.OnClickListener {
    override fun initData() {
        // A missing extra, or a missing PK_USER_ID preference, gives 0, and that 0 is still passed
        // to getTicket.
        mOrderId = intent.getIntExtra(ORDER_ID, 0)
        mType = intent.getIntExtra(ORDER_TYPE, 0)
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(TicketDetailActivityViewModel::class.java)
        // getTicket(false) is called only for its observable result, and the call in initViews
        // makes the request. The views are filled only when a non-null result has success set;
        // anything else leaves the layout as inflated.
        mViewModel.getTicket(false).observe(this, Observer {
            if (it != null && it.success) {
                val orderDetilDT = it.data
                // Inside run, bare names are properties of the order data. A null data skips every
                // field below.
                orderDetilDT?.run {
                    product?.run {
                        // Only the first product is shown. An empty list or a null first element
                        // skips the product block, but the receiver and payment fields are still
                        // filled.
                        if (this.isNotEmpty()) {
                            this[0]?.run {
                                Glide.with(this@TicketDetailActivity).load(picUrl.toString()).apply(GLIDE_OPTIONS)
                                        .into(findViewById<ImageView>(R.id.imgMain))
                                findViewById<TextView>(R.id.txtConcert).text = productname
                                findViewById<TextView>(R.id.txtConcert)
                                        .setTextColor(Color.parseColor("#070d1c"))
                                findViewById<TextView>(R.id.txtStar).text = starName
                                findViewById<TextView>(R.id.txtStar)
                                        .setTextColor(Color.parseColor("#070d1c"))
                                // A string template writes a null startTime as the text "null",
                                // and the same holds for the other templated fields.
                                findViewById<TextView>(R.id.txtTime).text = "时间：$startTime"
                                findViewById<TextView>(R.id.txtTime)
                                        .setTextColor(Color.parseColor("#070d1c"))
                                findViewById<TextView>(R.id.txtPlace).text = "地点：$site"
                                findViewById<TextView>(R.id.txtPlace)
                                        .setTextColor(Color.parseColor("#070d1c"))
                            }
                        }
                    }

                    findViewById<TextView>(R.id.txtReceiverName).text = receivername
                    findViewById<TextView>(R.id.txtReceiverName)
                            .setTextColor(Color.parseColor("#878787"))
                    findViewById<TextView>(R.id.txtReceiverPhone).text = receiverphone
                    findViewById<TextView>(R.id.txtReceiverPhone)
                            .setTextColor(Color.parseColor("#000000"))
                    // The four address parts are joined with no separator, so "A", "B", "C" and
                    // "D" become "地址：ABCD".
                    findViewById<TextView>(R.id.txtReceiverAddress).text =
                            "地址：${receiverProvince}${receiverCity}${receiverCounty}${receiverAddress}"
                    findViewById<TextView>(R.id.txtReceiverAddress)
                            .setTextColor(Color.parseColor("#7c7c7c"))

                    // totalprice is shown as it is, with no label, unlike the other payment
                    // fields.
                    findViewById<TextView>(R.id.txtAmount).text = totalprice
                    findViewById<TextView>(R.id.txtAmount)
                            .setTextColor(Color.parseColor("#f02323"))
                    findViewById<TextView>(R.id.txtOrderNo).text = "订单号：$orderno"
                    findViewById<TextView>(R.id.txtOrderNo)
                            .setTextColor(Color.parseColor("#7c7c7c"))
                    findViewById<TextView>(R.id.txtBuyTime).text = "购买时间：$addtime"
                    findViewById<TextView>(R.id.txtBuyTime)
                            .setTextColor(Color.parseColor("#7c7c7c"))
                    findViewById<TextView>(R.id.txtAmountPhone).text = "手机号：$receiverphone"
                    findViewById<TextView>(R.id.txtAmountPhone)
                            .setTextColor(Color.parseColor("#7c7c7c"))
                }
            }
        })
        // Only a non-null value replaces mPhone. Until one arrives it stays "", and taps on
        // txtService are ignored.
        mViewModel.getCustomerService(false).observe(this, Observer { if (it != null) mPhone = it })
    }

    override fun initViews() {
        mTvToolbarTitle?.setTextColor(Color.parseColor("#ffffff"))
        mTvToolbarTitle?.text = "票务订单"
        mViewModel.getTicket(true, mOrderId, mType, 0, mUserId)
        mViewModel.getCustomerService(true)
        findViewById<TextView>(R.id.txtService).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtService -> {
                v?.run {
                    // run is inline, so this return leaves onClick itself.
                    if (mPhone.isEmpty()) return
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:$mPhone")
                    intent.data = data
                    startActivity(intent)
                }
            }
        }
    }

    private lateinit var mViewModel: TicketDetailActivityViewModel
    private var mOrderId: Int = 0
    private var mType: Int = 0
    private var mUserId: Int = 0
    /**
     * Customer service number from the view model. It is empty until the observer sets it.
     */
    private var mPhone: String = ""

    companion object {
        /**
         * Intent extra keys that initData reads. The starting caller must use them.
         */
        const val ORDER_ID = "ORDER_ID"
        const val ORDER_TYPE = "ORDER_TYPE"
    }

    override fun getMLayoutResId(): Int = R.layout.activity_ticket_detail
}
