/*
 * Shows one user's orders as a pull-to-refresh list that loads one page at a time. searchForMore
 * asks the view model for the page that mPageController holds, and the observer set up in
 * initExtraView handles each response that arrives on the LiveData. That observer stops the
 * refresh spinner and stores the page count, then converts the network models into Order objects
 * on a background AsyncTask. On the main thread it either replaces the list or appends to it. A
 * local broadcast for a successful purchase triggers refresh(), and the receiver stays registered
 * from initExtraView until onDestroy.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Order
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.adapter.OrderAdapter
import com.caldalix.eentertainment.data.net.GetOrderListModel
import com.caldalix.eentertainment.data.viewmodel.MyOrderListAllFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class MyOrderListUnshippedFragment : RefreshPagingBaseFragment<Order>() {
    companion object {
        private const val TAG = "Unshipped"
    }

    private lateinit var mAdapter: OrderAdapter
    private var mReceivedTargetOrder: Order? = null

    private lateinit var mViewModel: MyOrderListAllFragmentViewModel
    /**
     * Read from default preferences in getExtraData, where it stays 0 if no "PK_USER_ID" is
     * stored, and sent with each page request.
     */
    private var mUserId = 0

    /**
     * A single instance is kept so the receiver registered in initExtraView can be unregistered in
     * onDestroy.
     */
    private val mReceiver = MyReceiver()

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(MyOrderListAllFragmentViewModel::class.java)
        mViewModel.getOrder(false).observe(this, Observer { response ->
            stopRefreshing()
            if (response != null && response.success) {
                // Updated from each successful response, so the page controller knows how many
                // pages exist.
                this.mPageController.totalPages = response.totalPage

                val dataList = response.data
                if (dataList != null) {
                    // Conversion runs in doInBackground off the main thread, while onPostExecute
                    // runs on the main thread and is the only place that touches mList and the
                    // adapter.
                    object : AsyncTask<List<GetOrderListModel>, Void, List<Order>>() {
                        override fun doInBackground(vararg models: List<GetOrderListModel>): List<Order> {
                            val orderList: MutableList<Order> = mutableListOf()
                            // Null orders and null products are skipped, and null strings become
                            // "", so every Order has non-null text fields.
                            models[0]?.forEach {
                                it?.let {
                                    val productList: MutableList<OrderProduct> = mutableListOf()
                                    it.product?.forEach {
                                        it?.let {
                                            productList.add(
                                                OrderProduct(
                                                    it.picUrl ?: "",
                                                    it.productname ?: "",
                                                    it.count,
                                                    it.buyprice,
                                                    it.standard ?: ""
                                                )
                                            )
                                        }
                                    }

                                    // an unparsable total price falls back to 0.0
                                    var totalPrice = 0.0
                                    // For example, "12.50" gives 12.5, while null gives 0.0 and
                                    // "abc" throws and leaves 0.0.
                                    try {
                                        totalPrice = it.totalprice?.toDouble() ?: 0.0
                                    } catch (e: NumberFormatException) {
                                        e.printStackTrace()
                                    }

                                    orderList.add(
                                        Order(
                                            it.orderno ?: "",
                                            it.orderstatus,
                                            productList,
                                            totalPrice,
                                            it.totalCount,
                                            it.id,
                                            it.ordertype,
                                            it.userUrl ?: "",
                                            it.shopName ?: "",
                                            it.postage
                                        )
                                    )
                                }
                            }

                            return orderList
                        }

                        override fun onPostExecute(result: List<Order>?) {
                            result?.let {
                                // The first page replaces the whole list, for example after a
                                // refresh, while later pages are appended.
                                if (this@MyOrderListUnshippedFragment.mPageController.isFirstPage()) {
                                    mList.clear()
                                    mList.addAll(it)
                                    this@MyOrderListUnshippedFragment.displayContent()

                                    // update UI
                                    mAdapter.notifyDataSetChanged()
                                } else if (it.isNotEmpty()) {
                                    // With 10 rows shown and a 10-item page, this inserts rows 10
                                    // to 19 through notifyItemRangeInserted(10, 10). An empty
                                    // later page changes nothing.
                                    val itemCount = mList.size
                                    mList.addAll(it)
                                    mAdapter.notifyItemRangeInserted(itemCount, result.size)
                                }
                            }
                        }
                    }.execute(dataList)
                }
            }
        })

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter holds the same mList that onPostExecute fills, so the list only changes in
        // the adapter through those mutations and notify calls.
        mAdapter = OrderAdapter(mList, {

        },{

        })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        mUserId = preferences.getInt("PK_USER_ID", 0)
    }

    override fun searchForMore() {
        // The page number comes from mPageController, which the base class is expected to advance
        // or reset.
        mViewModel.getOrder(true, mUserId, 2, 1, mPageController.getCurrentPage(), 10)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the registration in initExtraView and keeps the broadcast
        // manager from holding this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }


    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS" -> {
                    // After a successful purchase the list reloads from the first page, so the new
                    // order replaces the stale data.
                    refresh()
                }
            }
        }

    }
}
