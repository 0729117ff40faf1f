/*
 * Shows one order's details and lets the user act on it according to its status. initData reads
 * the order id and type from the launching intent and the user id from default shared preferences,
 * builds the product adapter over mList, and subscribes to the view-model streams; initViews then
 * binds the list, requests the detail and wires the buttons. OrderDetailObserver and the product
 * stream fill mList, the status and the money fields, which onClick reads to choose between
 * checkout, refund, shipping, confirming receipt and deleting. Local broadcasts tell other screens
 * of a deletion or a receipt, and a purchase-success broadcast triggers a reload until onDestroy
 * unregisters it.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.adapter.OrderProductAdapter
import com.caldalix.eentertainment.data.viewmodel.OrderDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

import java.text.DecimalFormat

/**
 * 订单详情
 */
class OrderDetailActivity : SimpleBaseActivity(), View.OnClickListener {

    /**
     * Intent extra keys a caller sets to pick the order; a missing extra falls back to 0.
     */
    companion object {
        const val ORDER_ID = "ORDER_ID"
        const val ORDER_TYPE = "ORDER_TYPE"
    }

    private var mOrderId: Int = 0
    /**
     * Server order status, from 1 to 4; public so OrderDetailObserver can write it, and read by
     * onClick to pick each button's action.
     */
    var mOrderStatus: Int = 0
    private var mType: Int = 0
    private lateinit var mViewModel: OrderDetailActivityViewModel
    private var mUserId: Int = 0

    /**
     * Backing list shared by mAdapter, the product observer and OrderProductLoadTask; each writer
     * clears and refills it, then notifies the adapter.
     */
    internal val mList = ArrayList<OrderProduct>()
    lateinit var mAdapter: OrderProductAdapter
    /**
     * Two-decimal pattern used by OrderDetailObserver for prices, so 12.5 is shown as "12.50".
     */
    internal val mPriceFormatter: DecimalFormat by lazy { DecimalFormat("0.00") }

    override fun initData() {
        val intent = intent
        mOrderId = intent.getIntExtra(ORDER_ID, 0)
        mType = intent.getIntExtra(ORDER_TYPE, 0)

        // Yields 0 when no user id is stored under that key.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        // The item-click lambda is empty, so tapping a product does nothing.
        mAdapter = OrderProductAdapter(mList) {
        }
        // Observers are attached here with isFetch = false; the requests are issued later with
        // isFetch = true, and their results reach these observers. initViews uses mViewModel, so
        // this method must run first.
        val viewModel: OrderDetailActivityViewModel = ViewModelProviders.of(this).get(OrderDetailActivityViewModel::class.java)
        viewModel.getOrderProduct(isFetch = false).observe(this, Observer { list ->
            if (list != null) {
                mList.clear()
                mList.addAll(list)
                mAdapter.notifyDataSetChanged()
            }
        })
        viewModel.getOrderDetil(isFetch = false).observe(this, OrderDetailObserver(this))

        viewModel.delete(isFetch = false).observe(this, Observer { response ->
            LatteLoader.stopLoading()
            if (response != null) {
                showToast(this, response.msg ?: "")
                if (response.success) {
                    // Sent before finish so screens listening for this action can drop the order
                    // from their lists.
                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(Intent("com.caldalix.eentertainment.MY_ORDER_DELETED"))
                    finish()
                }
            }
        })

        // orderId 0 only attaches the observer here; the real id is passed from the confirm dialog
        // in onClick.
        viewModel.orderReceived(isFetch = false, orderId = 0).observe(this, Observer { response ->
            LatteLoader.stopLoading()
            if (response != null) {
                showToast(this, response.msg ?: "")
                if (response.success) {
                    // Updates the state locally instead of refetching; with status 4, btnFreight
                    // deletes and btnRefund has no action.
                    mOrderStatus = 4
                    findViewById<TextView>(R.id.txtState).text = "已完成"

                    findViewById<Button>(R.id.btnRefund).text = "已完成"

                    findViewById<Button>(R.id.btnFreight).text = "删除订单"

                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(Intent("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_DETAIL"))
                }
            }
        })
        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "订单详情"

        findViewById<RecyclerView>(R.id.recyclerViewProduct).apply {
            layoutManager = LinearLayoutManager(this@OrderDetailActivity)
            adapter = mAdapter
        }
        // The response reaches OrderDetailObserver, which sets mOrderStatus; until then the status
        // is 0 and neither button does anything.
        mViewModel.getOrderDetil(isFetch = true, orderId = mOrderId, type = mType, source = 0, userId = mUserId)

        findViewById<Button>(R.id.btnRefund).setOnClickListener(this)
        findViewById<Button>(R.id.btnFreight).setOnClickListener(this)

        // Registered here and unregistered in onDestroy; a purchase made elsewhere reloads the
        // detail so the shown status moves on from unpaid.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver, IntentFilter().apply { addAction("com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS") })
    }

    /**
     * Filled by OrderDetailObserver from the detail response; until it arrives they are empty
     * strings, which onClick would pass to checkout as they are.
     */
    var mTotalMoney = ""
    var mOrderNum = ""
    var mShipNo = ""

    /**
     * Actions depend on mOrderStatus: 1 pays or deletes, 2 applies for a refund, 3 confirms
     * receipt or shows shipping, 4 only deletes. Any other value has no action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnRefund ->
                when (mOrderStatus) {
                    1 -> {
                        // Forwards the order id, total and order number so the checkout screen can
                        // show and pay this order.
                        val intent = Intent(this, CheckoutCounterActivity::class.java)
                        intent.putExtra("ORDER_ID", mOrderId)
                        intent.putExtra("ORDER_MONEY", mTotalMoney)
                        intent.putExtra("ORDER_NUM", mOrderNum)
                        intent.putExtra("ENTRY", 2)
                        startActivity(intent)
                    }
                    3 -> {
                        AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("确认收货？")
                                .setPositiveButton("确定") { _, _ ->
                                    LatteLoader.showLoading(this)
                                    // The orderReceived observer attached in initData handles the
                                    // reply and stops the loader.
                                    mViewModel.orderReceived(isFetch = true, orderId = mOrderId)
                                }
                                .setNegativeButton("取消") { _, _ -> }
                                .show()
                    }
                }
            R.id.btnFreight -> when (mOrderStatus) {
                1 -> {
                    deleteOrder()
                }
                2 -> startActivity(Intent(this, RefundActivity::class.java))
                3 -> {
                    val intent = Intent(this, ShipDetailActivity::class.java)
                    intent.putExtra("ORDER_ID", mOrderId)
                    intent.putExtra("ORDER_TYPE", mType)
                    startActivity(intent)
                }
                4 -> {
                    deleteOrder()
                }
            }
        }
    }

    /**
     * Only the dialog's positive button shows the loader and sends the delete; the reply reaches
     * the delete observer in initData, which finishes the activity on success.
     */
    private fun deleteOrder() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认删除此订单？")
                .setPositiveButton("确定") { _, _ ->
                    LatteLoader.showLoading(this)
                    mViewModel.delete(isFetch = true, orderId = mOrderId)
                }
                .setNegativeButton("取消") { _, _ -> }
                .show()
    }

    /**
     * Inner so onReceive can use the activity's view model and the current order id, type and user
     * id.
     */
    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS" -> {
                    mViewModel.getOrderDetil(true, orderId = mOrderId, type = mType, source = 0, userId = mUserId)
                }
            }
        }
    }

    /**
     * Placed after initViews in the source but initialized at construction, so it exists before
     * initViews registers it.
     */
    private val mReceiver = MyReceiver()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews; without it LocalBroadcastManager keeps a
        // reference to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_order_detail
}
