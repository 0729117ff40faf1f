/*
 * Shows a pull-to-refresh, paged list of orders for the user whose id is read from shared
 * preferences. searchForMore asks OrderListAllFragmentViewModel for ten orders per page with the
 * fixed argument 2. The observer registered in initExtraView converts each successful response
 * into WebmasterOrder objects on an AsyncTask and then updates the shared mList on the main
 * thread. The first page replaces mList, later pages are appended, and the adapter built over
 * mList is notified of each change. An ON_SHIP local broadcast calls refresh(), and the receiver
 * is unregistered in onDestroy.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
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
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.WebmasterOrder
import com.caldalix.eentertainment.data.adapter.WebmasterOrderAdapter
import com.caldalix.eentertainment.data.net.GetOrderListModel
import com.caldalix.eentertainment.data.net.GetOrderListResponse
import com.caldalix.eentertainment.data.viewmodel.OrderListAllFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class OrderListUnshippedFragment : RefreshPagingBaseFragment<WebmasterOrder>() {
    private lateinit var mViewModel: OrderListAllFragmentViewModel
    /**
     * Sent with each page request; it is 0 until getExtraData runs, and also 0 when no id is
     * stored.
     */
    private var mUserId = 0
    private lateinit var mAdapter: WebmasterOrderAdapter
    /**
     * One instance for the fragment's lifetime, so registration and unregistration act on the same
     * receiver.
     */
    private val mReceiver = MyReceiver()

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(OrderListAllFragmentViewModel::class.java)

        val dataLiveData = mViewModel.getOrder(false)
        // Every emission stops the refresh indicator first; a null or unsuccessful response does
        // nothing else.
        dataLiveData.observe(this, android.arch.lifecycle.Observer { t: GetOrderListResponse? ->
            stopRefreshing()
            if (t != null && t.success) {
                // Set before conversion, so the page count changes even when the response carries
                // no data.
                mPageController.totalPages = t.totalPage
                val data = t.data
                if (data != null) {
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetOrderListModel?>, Void, List<WebmasterOrder>?>() {
                        /**
                         * Builds a new list on a background thread; null orders and null products
                         * are dropped, and null strings are replaced by empty strings.
                         */
                        override fun doInBackground(vararg params: List<GetOrderListModel?>): List<WebmasterOrder> {
                            val orderList = ArrayList<WebmasterOrder>()
                            params[0]?.let {
                                for (temp in it) {
                                    temp?.let {
                                        val products = ArrayList<OrderProduct>()
                                        temp.product?.let {
                                            for (tempProduct in it) {
                                                tempProduct?.let {
                                                    products.add(
                                                            OrderProduct(tempProduct.picUrl ?: "",
                                                                    tempProduct.productname ?: "",
                                                                    tempProduct.count,
                                                                    tempProduct.buyprice,
                                                                    tempProduct.standard ?: ""))
                                                }
                                            }
                                        }


                                        val order = WebmasterOrder(temp.orderno
                                                ?: "", temp.orderstatus, products,
                                                try {
                                                    // Null gives 0.0 directly, and unparseable text is
                                                    // caught below and also gives 0.0; "8" becomes 8.0
                                                    // while "8,00" becomes 0.0.
                                                    temp.totalprice?.toDouble() ?: 0.0
                                                } catch (e: NumberFormatException) {
                                                    e.printStackTrace()
                                                    0.0
                                                },
                                                temp.totalCount, temp.id, temp.ordertype,
                                                try {
                                                    // totalMoney follows the same rule as totalprice.
                                                    temp.totalMoney?.toDouble() ?: 0.0
                                                } catch (e: NumberFormatException) {
                                                    e.printStackTrace()
                                                    0.0
                                                }, temp.postage)

                                        orderList.add(order)

                                    }
                                }
                            }


                            return orderList
                        }

                        /**
                         * Main-thread callback; it is the only place where mList and the adapter
                         * change.
                         */
                        override fun onPostExecute(orderList: List<WebmasterOrder>?) {
                            orderList?.let {
                                // The first page replaces everything and calls displayContent even
                                // for an empty result, so a refresh drops older rows.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(orderList)
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else if (orderList.isNotEmpty()) {
                                    // For later pages, origin is the old size; with 20 rows and 5
                                    // new ones, positions 20 to 24 are reported as inserted. An
                                    // empty page is skipped.
                                    val origin = mList.size
                                    mList.addAll(orderList)
                                    mAdapter.notifyItemRangeInserted(origin, orderList.size)
                                }
                            }
                        }
                    }.execute(data)
                }
            }
        })

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_SHIP")
        // Paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter wraps mList directly, so later changes to mList need the explicit notify
        // calls in onPostExecute.
        mAdapter = WebmasterOrderAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // Defaults to 0 when the key is missing.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
    }

    override fun searchForMore() {
        // Requests page currentPage, ten rows per page; the return value is ignored, and results
        // reach the list only through the observer in initExtraView.
        mViewModel.getOrder(true, mUserId, 2, 0, mPageController.currentPage, 10)
    }

    override fun getLayoutId() = R.layout.common_fragment_refresh_paging_list

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action or a null intent falls through without effect.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_SHIP" -> {
                    refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering after super.onDestroy stops ON_SHIP broadcasts from calling refresh on
        // this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
