/*
 * Runs a checkout screen that lists payment methods, asks the server for payment data, and hands
 * that data to the WeChat or Alipay SDK. initData reads the order from the intent and attaches
 * observers to the view model. initViews shows the loader and requests the method list, and the
 * pay button then calls pay or payVip depending on the pay type. Server replies reach realPay,
 * which picks an SDK by the chosen method's title. Alipay results return through mHandler and
 * WeChat results through local broadcasts caught by mReceiver, and both end in onRealPayResult,
 * which broadcasts success for the pay type and closes or redirects.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PaymentMethod
import com.caldalix.eentertainment.data.adapter.PaymentMethodAdapter
import com.caldalix.eentertainment.data.net.PayWXModel
import com.caldalix.eentertainment.data.viewmodel.CheckoutCounterActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_checkout_counter.*

class CheckoutCounterActivity: SimpleBaseActivity(), View.OnClickListener {

    // Set from the intent in initData; mOrderId is sent for VIP and coin payments, mOrderNum for
    // shopping payments.
    private var mOrderId: Int = 0
    private var mOrderMoney: String = ""
    private var mOrderNum: String = ""
    // Decides both which view model call starts payment and which success broadcast is sent;
    // defaults to shopping when the intent carries no value.
    private var mPayType: Int = PAYTYPE_SHOPPING
    private lateinit var mViewModel: CheckoutCounterActivityViewModel
    private lateinit var mAdapter: PaymentMethodAdapter
    private val mList: ArrayList<PaymentMethod> = ArrayList()
    // Set by the adapter callback when the user taps a method, and reset to the first item flagged
    // selected each time the list loads, so it is null if no item is flagged.
    private var mPaymentMethod: PaymentMethod? = null
    // Only ENTRY_ORDER_LIST and ENTRY_ORDER_DETAIL make goToOrder just finish; the default 0 or
    // any other value opens MyOrderActivity first.
    private var mEntry: Int = 0

    companion object {
        private const val TAG = "Counter"
        const val ENTRY = "ENTRY"

        const val PAYTYPE_SHOPPING = 1
        const val PAYTYPE_VIP = 2
        const val PAYTYPE_COIN = 3

        const val PAY_TYPE = "PAY_TYPE"
        const val ORDER_ID = "ORDER_ID"
        const val ORDER_MONEY = "ORDER_MONEY"
        const val ORDER_NUM = "ORDER_NUM"

        const val ENTRY_ORDER_LIST = 1
        const val ENTRY_ORDER_DETAIL = 2

        /**
         * Message code that tags Alipay results posted from the worker thread to mHandler.
         */
        private const val ALIPAY_SDK_PAY_FLAG = 1
        private const val ALIPAY_SDK_AUTH_FLAG = 2
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_checkout_counter
    }

    override fun initData() {
        intent?.let {
            mOrderId = it.getIntExtra(ORDER_ID, 0)
            mOrderMoney = it.getStringExtra(ORDER_MONEY)
            mOrderNum = it.getStringExtra(ORDER_NUM)
            mPayType = it.getIntExtra(PAY_TYPE, PAYTYPE_SHOPPING)
            mEntry = it.getIntExtra(ENTRY, 0)
        }
        // The adapter wraps mList itself, so clearing and refilling mList and then calling
        // notifyDataSetChanged is how the shown list changes.
        mAdapter = PaymentMethodAdapter(mList) {
            mPaymentMethod = it
        }
        mViewModel = ViewModelProviders.of(this)
            .get(CheckoutCounterActivityViewModel::class.java).also {
                // Observers are attached once here; these calls use false and empty arguments,
                // while initViews and onPayPermissionGranted make the calls with true and real
                // arguments, whose results land in these observers.
                it.getPaymentMethod(false).observe(this, Observer { data ->
                    LatteLoader.stopLoading()
                    // The loader is stopped before the null check so it closes even on a null
                    // result; a null leaves the list and selection unchanged.
                    if (data != null) {
                        mList.clear()
                        mList.addAll(data)
                        mAdapter.notifyDataSetChanged()
                        mPaymentMethod = mList.firstOrNull { m -> m.isSelected }
                    }
                })
                it.pay(false, "", 0).observe(this, Observer { response ->
                    LatteLoader.stopLoading()
                    if (response != null) {
                        if (response.success) {
                            // A successful response without payResult or requestData ends here
                            // with nothing further shown.
                            response.payResult?.requestData?.let { data ->
                                realPay(data)
                            }
                        } else {
                            // Falls back to a fixed server-error message when msg is null.
                            showToast(this, response.msg ?: "服务器异常")
                        }
                    }
                })
                // Same handling as the shopping observer, used for VIP and coin orders.
                it.payVip(false, 0, 0).observe(this, Observer { response ->
                    LatteLoader.stopLoading()
                    if (response != null) {
                        if (response.success) {
                            response.payResult?.requestData?.let { data ->
                                realPay(data)
                            }
                        } else {
                            showToast(this, response.msg ?: "服务器异常")
                        }
                    }
                })
            }
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "收银台"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        txtTotalPrice.text = "总共：¥ $mOrderMoney"
        // This loader is stopped by the getPaymentMethod observer in initData.
        LatteLoader.showLoading(this)
        mViewModel.getPaymentMethod(true)
        btnPay.setOnClickListener(this)
        // The receiver is registered here and stays registered until onDestroy, so WeChat result
        // broadcasts are caught while the screen exists.
        val filter = IntentFilter().also {
            it.addAction("com.caldalix.eentertainment.ON_WXPAY_SUCCESS")
            it.addAction("com.caldalix.eentertainment.ON_WXPAY_FAILED")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPay -> {
                // This guard is what keeps the !! on mPaymentMethod in onPayPermissionGranted from
                // failing, since the permission request is only made after it.
                if (mPaymentMethod == null) {
                    showToast(this, "请选择支付方式")
                    return
                }
                val permissions = mutableListOf<String>()
                if (permissions.isEmpty()) {
                    onPayPermissionGranted()
                } else {
                    // Request code 1 is the value onRequestPermissionsResult matches to continue
                    // payment.
                    ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // An empty grant array is treated as a refusal.
                if (grantResults.isEmpty()) {
                    showToast(this, "请授予支付所需权限")
                    return
                }
                grantResults.forEach {
                    // 0 is PackageManager.PERMISSION_GRANTED; any other result stops before
                    // paying.
                    if (it != 0) {
                        showToast(this, "请授予支付所需权限")
                        return
                    }
                }
                onPayPermissionGranted()
            }
        }
    }

    private fun onPayPermissionGranted() {
        LatteLoader.showLoading(this)
        // Shopping orders are paid by order number and VIP and coin orders by order id; both
        // replies arrive in the observers set up in initData.
        when (mPayType) {
            PAYTYPE_SHOPPING -> {
                mViewModel.pay(true,
                    orderNum = mOrderNum,
                    methodId = mPaymentMethod!!.id)
            }
            PAYTYPE_VIP, PAYTYPE_COIN -> {
                LogUtil.w(TAG, "orderid=$mOrderId")
                LogUtil.w(TAG, "methodid=${mPaymentMethod!!.id}")
                mViewModel.payVip(true,
                    orderId = mOrderId,
                    methodId = mPaymentMethod!!.id)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    private fun realPay(requestData: String) {
        // With no selected method there is nothing to match against, so the request data is
        // dropped.
        val paymentMethod = mPaymentMethod ?: return
        when {
            // The SDK is chosen by the method's title text, so a title containing neither "微信" nor
            // "支付宝" starts no payment.
            paymentMethod.title.contains("微信") -> {
                // requestData is JSON whose partner id, prepay id, nonce, timestamp and signature
                // are copied into the PayReq.
                val json = Gson().fromJson(requestData, PayWXModel::class.java)
                if (json != null) {
                    val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

                    // The WeChat outcome does not come back here; it arrives later as one of the
                    // two broadcasts handled by MyReceiver.
                    val req = PayReq().also {
                        it.appId = "YOUR_WECHAT_APP_ID"
                        it.partnerId = json.partnerid
                        it.prepayId = json.prepayid
                        it.packageValue = "Sign=WXPay"
                        it.nonceStr = json.noncestr
                        it.timeStamp = json.timestamp
                        it.sign = json.sign
                    }

                    //利用微信api的SendReq方法发送请求。
                    api.sendReq(req)
                }
            }
            paymentMethod.title.contains("支付宝") -> {
                // payV2 runs on a new thread and its result map is posted to mHandler, which
                // handles it on the thread that created the handler.
                val payRunnable = object : Thread() {
                    override fun run() {
                        val alipay = PayTask(this@CheckoutCounterActivity)
                        val result = alipay.payV2(requestData, true)
                        val msg = Message().also {
                            it.what = ALIPAY_SDK_PAY_FLAG
                            it.obj = result
                        }
                        mHandler.sendMessage(msg)
                    }
                }
                payRunnable.start()
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg != null) {
                when (msg.what) {
                    ALIPAY_SDK_PAY_FLAG -> {
                        // Only a resultStatus of exactly "9000" counts as success; any other
                        // status, or a missing key, is reported as failure.
                        val result = msg.obj as Map<String, String>
                        if (result["resultStatus"] == "9000") {
                            onRealPayResult(true)
                        } else {
                            onRealPayResult(false)
                        }
                    }
                }
            }
        }
    }

    private fun goToOrder() {
        when (mEntry) {
            ENTRY_ORDER_LIST, ENTRY_ORDER_DETAIL -> {
                finish() //返回来源页面
            }
            else -> {
                startActivity(Intent(this, MyOrderActivity::class.java))
                finish()
            }
        }
    }

    // Shared end point for both SDKs. On success it broadcasts an action matching mPayType, then
    // shopping goes through goToOrder while VIP and coin finish. On failure only shopping orders
    // leave the screen, and VIP and coin stay open.
    private fun onRealPayResult(isSuccess: Boolean) {
        if (isSuccess) {
            showToast(this, "支付成功")
            when (mPayType) {
                PAYTYPE_SHOPPING -> {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS"))
                    goToOrder()
                }
                PAYTYPE_VIP -> {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_BUY_VIP_SUCCESS"))
                    finish()
                }
                PAYTYPE_COIN -> {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.caldalix.eentertainment.ON_BUY_COIN_SUCCESS"))
                    finish()
                }
            }
        } else {
            showToast(this, "支付失败")
            if (mPayType == PAYTYPE_SHOPPING)
                goToOrder()
        }
    }

    // Inner so it can call onRealPayResult; it only reacts to the two WeChat actions added to the
    // filter in initViews.
    private inner class MyReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_WXPAY_SUCCESS" -> {
                    onRealPayResult(true)
                }
                "com.caldalix.eentertainment.ON_WXPAY_FAILED" -> {
                    onRealPayResult(false)
                }
            }
        }
    }

    // Built when the activity is constructed, so it already exists when initViews registers it.
    private val mReceiver = MyReceiver()
}
