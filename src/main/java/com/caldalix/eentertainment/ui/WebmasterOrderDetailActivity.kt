/*
 * Shows one order's details and lets the user ship it or delete it. The order id and type come
 * from the launching Intent, and the user id comes from default shared preferences. All server
 * work goes through the view model, whose LiveData results are observed in initData. initData must
 * run before initViews, because initViews uses the adapter and view model that initData creates.
 * The status stored from the loaded detail then decides what each button click does.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.adapter.OrderProductAdapter
import com.caldalix.eentertainment.data.net.GetOrderDetilProductModel
import com.caldalix.eentertainment.data.viewmodel.WebmasterOrderDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.text.DecimalFormat

class WebmasterOrderDetailActivity : SimpleBaseActivity(), View.OnClickListener {

    companion object {
        const val ORDER_ID = "ORDER_ID"
        const val ORDER_TYPE = "ORDER_TYPE"
        private const val DIALOG_SHIP = "DIALOG_SHIP"
    }

    /**
     * Lazy two-decimal formatter; the "0.00" pattern keeps a leading zero, so 0.5 becomes "0.50"
     * and 12 becomes "12.00".
     */
    val mPriceFormatter by lazy { DecimalFormat("0.00") }
    /**
     * The id fields stay 0 when the Intent extra or saved preference is absent.
     */
    private var mType = 0
    private var mUserId = 0
    private var mOrderId = 0
    /**
     * Set from each successful detail response; until the first one arrives it stays 0, so onClick
     * matches no case.
     */
    private var mOrderStatus = 0
    /**
     * 订单编号
     */
    private var mOrderNum = ""
    /**
     * Created in initData and attached to the RecyclerView in initViews, so that order is
     * required.
     */
    private lateinit var mAdapter: OrderProductAdapter
    /**
     * 订单中的产品
     */
    val mList = arrayListOf<OrderProduct>()

    private lateinit var mViewModel: WebmasterOrderDetailActivityViewModel

    private var mTotalMoney = ""

    /**
     * Built on first use and then reused. Its callback shows the loader and starts the shipment
     * for mOrderId; the outcome reaches the ship observer registered in initData.
     */
    private val mShipDialog by lazy {
        WebmasterShipDialog.newInstance { compay, bill ->
            LatteLoader.showLoading(this)
            mViewModel.ship(true, mOrderId, bill, compay)
        }
    }

    /**
     * Each view-model call here that passes false is used only for the LiveData it returns. The
     * calls that pass true, with real arguments, are made in initViews, the ship dialog and
     * deleteOrder.
     */
    override fun initData() {
        mOrderId = intent.getIntExtra(ORDER_ID, 0)
        mType = intent.getIntExtra(ORDER_TYPE, 0)
        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)
        // The adapter shares mList, so changes to mList show up after notifyDataSetChanged; the
        // empty lambda ignores item clicks.
        mAdapter = OrderProductAdapter(mList) { }

        mViewModel =
                ViewModelProviders.of(this).get(WebmasterOrderDetailActivityViewModel::class.java)
        // Replaces the list contents wholesale; a null emission leaves the list as it is.
        mViewModel.getOrderProduct(false).observe(this, Observer {
            if (it != null) {
                mList.clear()
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        })
        mViewModel.getOrderDetil(false)
            .observe(this, Observer {
                // Null or unsuccessful responses, and a null data field, leave the screen
                // unchanged.
                if (it != null && it.success) {
                    it.data.let {
                        if (it == null) return@let
                        mOrderStatus = it.orderstatus
                        // 订单编号
                        mOrderNum = it.orderno ?: ""
                        // Status codes 1 to 4 set the state label and both button captions; any
                        // other code keeps the layout's text, though mOrderStatus still takes the
                        // new value.
                        when (it.orderstatus) {
                            1 -> {
                                txtState.text = "待付款"
                                btnRefund.text = "待付款"
                                btnFreight.text = "删除订单"
                            }
                            2 -> {
                                txtState.text = "待发货"
                                btnRefund.text = "我要发货"
                                btnFreight.text = "申请退款"
                            }
                            3 -> {
                                txtState.text = "待收货"
                                btnRefund.text = "待收货"
                                btnFreight.text = "查看物流"
                            }
                            4 -> {
                                txtState.text = "已完成"
                                btnRefund.text = "已完成"
                                btnFreight.text = "删除订单"
                            }
                            else -> {
                            }
                        }
                        // With no receiver name the whole address block is hidden; otherwise the
                        // full address is the province, city, county and street strings joined
                        // with no separator.
                        if (it.receivername == null) {
                            constraintLayoutAddress.visibility = View.GONE
                        } else {
                            txtReceiverName.text = it.receivername
                            txtReceiverPhone.text = it.receiverphone
                            txtReceiverAddress.text =
                                    it.receiverProvince + it.receiverCity + it.receiverCounty +
                                            it.receiverAddress
                        }
                        // Product models are converted on a background thread. onPostExecute runs
                        // on the main thread, so it may safely touch mList and the adapter. This
                        // path and the getOrderProduct observer both overwrite mList, and
                        // whichever finishes last decides what is shown.
                        it.product?.let {
                            @Suppress("StaticFieldLeak")
                            object : AsyncTask<List<GetOrderDetilProductModel?>?, Void, List<OrderProduct>>() {
                                override fun doInBackground(vararg p0: List<GetOrderDetilProductModel?>?):
                                        List<OrderProduct> {
                                    val tmpList = arrayListOf<OrderProduct>()
                                    // Null list entries are skipped, and null strings become "".
                                    p0[0]?.forEach {
                                        if (it != null) {
                                            tmpList.add(
                                                OrderProduct(
                                                    it.picUrl ?: "", it.productname ?: "",
                                                    it.count, it.buyprice, it.standard ?: ""
                                                )
                                            )
                                        }
                                    }
                                    return tmpList
                                }

                                override fun onPostExecute(result: List<OrderProduct>?) {
                                    // A null result means nothing is updated.
                                    result ?: return
                                    mList.clear()
                                    mList.addAll(result)
                                    mAdapter.notifyDataSetChanged()
                                }
                            }.execute(it)
                        }
                        // 总价
                        mTotalMoney = it.totalprice ?: ""
                        // The total price is shown as the raw string from the server, while the
                        // next line formats totalMoney to two decimals.
                        txtTotalPrice.text = "￥${it.totalprice ?: ""}"
                        txtOrderPrice.text = "￥${mPriceFormatter.format(it.totalMoney)}"
                        txtOrderNo.text = it.orderno
                        txtCreateTime.text = it.addtime
                        txtPayTime.text = it.payTime
                        Glide.with(this).load(it.userUrl)
                            .into(imgAvatar)
                        txtName.text = it.shopName
                        // 运费
                        txtFreight.text = "￥${mPriceFormatter.format(it.postage)}"
                    }
                }
            })
        // Stops the loader that deleteOrder showed. On success it broadcasts MY_ORDER_DELETED and
        // closes the screen; on failure only the message is toasted.
        mViewModel.delete(false).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(Intent("com.caldalix.eentertainment.MY_ORDER_DELETED"))
                    finish()
                }
            }
        })
        // The arguments here do not describe a shipment; only the returned LiveData is observed.
        // On success it broadcasts ON_SHIP and finishes.
        mViewModel.ship(false, 0, "", "")
            .observe(this, Observer {
                LatteLoader.stopLoading()
                if (it != null) {
                    showToast(this, it.msg ?: "")
                    if (it.success) {
                        LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(Intent("com.caldalix.eentertainment.ON_SHIP"))
                        finish()
                    }
                }
            })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "订单详情"
        recyclerViewProduct.layoutManager = LinearLayoutManager(this)
        recyclerViewProduct.adapter = mAdapter
        // Starts the detail load for this order, with 0 as the fourth argument. Its result reaches
        // the getOrderDetil observer in initData.
        mViewModel.getOrderDetil(
            true, mOrderId,
            mType, 0, mUserId
        )
        btnRefund.setOnClickListener(this)
        btnFreight.setOnClickListener(this)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_order_detail

    /**
     * Actions depend on the last loaded status. btnRefund acts only at status 2. btnFreight acts
     * only at status 1 or 4. All other statuses do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnRefund -> {
                when (mOrderStatus) {
                    // 我要发货
                    2 -> {
                        // The company list is filled only once, while it is empty. Each entry is a
                        // map with a display name and a numeric id.
                        if (mShipDialog.compayList.isEmpty()) {
                            mShipDialog.compayList = (
                                arrayListOf(
                                    mapOf("name" to "顺丰", "id" to 1),
                                    mapOf("name" to "圆通", "id" to 2)
                                )
                            )
                        }
                        mShipDialog.show(supportFragmentManager, DIALOG_SHIP)
                    }
                }
            }
            R.id.btnFreight -> {
                when (mOrderStatus) {
                    // 删除订单
                    1 -> deleteOrder()
                    4 -> deleteOrder()
                }
            }
        }
    }

    /**
     * Deletion starts only from the positive button, which shows the loader first. The negative
     * button just dismisses the dialog.
     */
    private fun deleteOrder() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("确认删除此订单？")
            .setPositiveButton("确定") { dialog, which ->
                LatteLoader.showLoading(this)
                mViewModel.delete(true, mOrderId)
            }
            .setNegativeButton("取消") { dialog, which ->

            }
            .show()
    }
}
