/*
 * Shows an order's products, totals and delivery tracking. initData reads the order id and type
 * from the intent and the user id from default shared preferences. It creates both adapters and
 * subscribes to the order-detail and shipping streams. initViews then attaches the adapters and
 * requests the order detail. A successful detail result triggers the shipping request and fills
 * the text views. Products and tracking records are each converted on an AsyncTask, and the
 * resulting rows replace the lists on the main thread. initViews reads lateinit mViewModel and
 * both adapters assigned in initData, so initData must run first.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.Ship
import com.caldalix.eentertainment.data.adapter.OrderProductAdapter
import com.caldalix.eentertainment.data.adapter.ShipAdapter
import com.caldalix.eentertainment.data.net.GetLogisticsInfoModel
import com.caldalix.eentertainment.data.net.GetOrderDetilProductModel
import com.caldalix.eentertainment.data.viewmodel.ShipDetailActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast

import java.text.DecimalFormat

class ShipDetailActivity : SimpleBaseActivity() {

    private lateinit var mViewModel: ShipDetailActivityViewModel
    /**
     * Stays 0 when the intent lacks ORDER_ID, and mType likewise for ORDER_TYPE.
     */
    private var mOrderId = 0
    private var mType = 0
    /**
     * 0 when the "PK_USER_ID" preference is absent.
     */
    private var mUserId = 0
    internal lateinit var mProductAdapter: OrderProductAdapter
    internal lateinit var mShipAdapter: ShipAdapter
    internal val mProductList = ArrayList<OrderProduct>()
    internal val mShipList = ArrayList<Ship>()
    /**
     * Always two decimals, e.g. 12.5 formats as "12.50" and 3 as "3.00".
     */
    internal val mPriceFormatter by lazy { DecimalFormat("0.00") }

    companion object {

        const val ORDER_ID = "ORDER_ID"
        const val ORDER_TYPE = "ORDER_TYPE"
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_ship_detail
    }

    @SuppressLint("StaticFieldLeak")
    override fun initData() {
        val intent = intent
        mOrderId = intent.getIntExtra(ORDER_ID, 0)
        mType = intent.getIntExtra(ORDER_TYPE, 0)
        mUserId = PreferenceManager.getDefaultSharedPreferences(this@ShipDetailActivity).getInt("PK_USER_ID", 0)
        mProductAdapter = OrderProductAdapter(mProductList, { })
        mShipAdapter = ShipAdapter(mShipList)

        // Kept in a local for the observers and stored in mViewModel only at the end, for
        // initViews to use.
        val viewModel = ViewModelProviders.of(this).get(ShipDetailActivityViewModel::class.java)
        // Results that are null, unsuccessful or without data are ignored.
        viewModel.getOrderDetil(false).observe(this@ShipDetailActivity, Observer {
            if (it != null && it.success) {
                val data = it.data
                if(data != null)
                {
                    var deliverCode = data.delivercode
                    // Sends the shipping request with delivercode, or "" when it is null; its
                    // result arrives through the getShipping observer registered below.
                    viewModel.getShipping(true,deliverCode?:"")
                    val product = data.product
                    if(product != null)
                    {
                        object : AsyncTask<List<GetOrderDetilProductModel>, Any, List<OrderProduct>>()
                        {
                            /**
                             * Null entries are skipped, and null productname or standard become
                             * "", so the result may be shorter than the input.
                             */
                            override fun doInBackground(vararg params: List<GetOrderDetilProductModel>): List<OrderProduct> {
                                val result = ArrayList<OrderProduct>()
                                val array = params[0]
                                array?.forEach {
                                    if(it != null)
                                    {
                                        // A null picUrl falls back to an empty string, like the
                                        // other text fields.
                                        val item = OrderProduct(
                                                it.picUrl ?: "",
                                                it.productname ?: "",
                                                it.count,
                                                it.buyprice,
                                                it.standard ?: ""
                                        )
                                        result.add(item)
                                    }
                                }
                                return result
                            }

                            /**
                             * Runs on the main thread and replaces the product rows in one step.
                             */
                            override fun onPostExecute(result: List<OrderProduct>?) {
                                if(result != null)
                                {
                                    mProductList.clear()
                                    mProductList.addAll(result)
                                    mProductAdapter.notifyDataSetChanged()
                                }
                            }

                        }.execute(product)
                    }

                    // A null totalprice gives 0.0. An unparseable one throws, the exception is
                    // caught and printed, and the total stays 0.0.
                    var totalPrice = 0.0
                    try {
                        totalPrice = data.totalprice?.toDouble()?:0.0
                    }
                    catch (e:NumberFormatException)
                    {
                        e.printStackTrace()
                    }
                    findViewById<TextView>(R.id.txtTotalCount).text = "${data.totalCount}"
                    // Shows the goods total plus postage, e.g. totalprice "12.5" and postage 3.0
                    // give "￥15.50". txtRemarkFreight shows the postage alone.
                    findViewById<TextView>(R.id.txtTotalMoney).text = "￥"+mPriceFormatter.format(totalPrice+data.postage)
                    findViewById<TextView>(R.id.txtRemarkFreight).text = "￥"+mPriceFormatter.format(data.postage)
                    findViewById<TextView>(R.id.txtCompany).text = "物流公司：${data.delivername}"
                    findViewById<TextView>(R.id.txtShipNo).text = "物流单号：${data.delivercode}"
                }
            }
        })
        // On success with an empty list, only the message is toasted. With null or non-empty data
        // the else branch runs, and null data yields an empty list that clears any earlier
        // tracking rows.
        viewModel.getShipping(false, "").observe(this@ShipDetailActivity, Observer {
            if (it != null && it.success) {
                val data = it.data
                if (data != null && data.isEmpty()) {
                    showToast(this@ShipDetailActivity, it.msg ?: "")
                } else {
                    object : AsyncTask<List<GetLogisticsInfoModel>?, Void, List<Ship>>() {
                        override fun doInBackground(vararg params: List<GetLogisticsInfoModel>?): List<Ship> {
                            val result = ArrayList<Ship>()

                            val array = params[0]
                            if (array != null) {
                                val size = array.size
                                // Index 0 is tagged START, the last index END and the rest NORMAL.
                                // With 3 records that gives START, NORMAL, END. A single record is
                                // START only because i == 0 is tested first. Null records still
                                // produce a row with empty time and text.
                                for (i in 0 until size) {
                                    val info = array[i]
                                    val time = info?.time ?: ""
                                    val text = info?.context ?: ""
                                    var type = Ship.ShipType.NORMAL
                                    if (i == 0)
                                        type = Ship.ShipType.START
                                    else if (i == size - 1)
                                        type = Ship.ShipType.END
                                    val ship = Ship(time, text, type)
                                    result.add(ship)
                                }
                            }
                            return result
                        }

                        override fun onPostExecute(result: List<Ship>?) {
                            if (result != null) {
                                mShipList.clear()
                                mShipList.addAll(result)
                                mShipAdapter.notifyDataSetChanged()
                            }
                        }

                    }.execute(it.data)
                }
            }
        })

        mViewModel = viewModel
    }

    override fun initViews() {
        // The safe call leaves the title unset when mTvToolbarTitle is null.
        mTvToolbarTitle?.text = "物流详情"
        findViewById<RecyclerView>(R.id.recyclerViewProduct).apply {
            layoutManager = LinearLayoutManager(this@ShipDetailActivity)
            adapter = mProductAdapter
        }

        findViewById<RecyclerView>(R.id.recyclerViewShip).apply {
            layoutManager = LinearLayoutManager(this@ShipDetailActivity)
            adapter = mShipAdapter
        }

        // Starts the chain: its result reaches the getOrderDetil observer, which then requests
        // shipping.
        mViewModel.getOrderDetil(true, mOrderId, mType, 0, mUserId)
    }

}
