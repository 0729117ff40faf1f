/*
 * Shows a pull-to-refresh, paged list of orders for the user whose id is kept in shared
 * preferences. searchForMore asks OrderListAllFragmentViewModel for a page of ten orders with the
 * fixed argument 3. The observer set up in initExtraView turns each successful response into
 * WebmasterOrder objects on an AsyncTask, then puts them into the shared mList on the main thread.
 * The first page replaces the list, later pages are appended, and the adapter built over mList is
 * told about each change. A local broadcast with the ON_SHIP action calls refresh(), and the
 * receiver is removed in onDestroy.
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

class OrderListUnreceivedFragment : RefreshPagingBaseFragment<WebmasterOrder>() {
    private lateinit var mViewModel: OrderListAllFragmentViewModel
    /**
     * Id sent with each page request; it stays 0 until getExtraData reads the preference, and is
     * also 0 when the key is missing.
     */
    private var mUserId = 0
    private lateinit var mAdapter: WebmasterOrderAdapter
    /**
     * Created with the fragment, so the instance registered in initExtraView is the same one
     * unregistered in onDestroy.
     */
    private val mReceiver = MyReceiver()

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(OrderListAllFragmentViewModel::class.java)

        val dataLiveData = mViewModel.getOrder(false)
        // The observer stops the refresh indicator on every emission, including null and failed
        // responses, which otherwise leave the list untouched.
        dataLiveData.observe(this, android.arch.lifecycle.Observer { t: GetOrderListResponse? ->
            stopRefreshing()
            if (t != null && t.success) {
                // The page count is stored before the background conversion starts, so it is
                // updated even when data turns out to be null.
                mPageController.totalPages = t.totalPage
                val data = t.data
                if (data != null) {
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetOrderListModel?>, Void, List<WebmasterOrder>?>() {
                        /**
                         * Runs off the main thread and builds a fresh list: null orders and null
                         * products are skipped, and null text fields become empty strings.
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
                                                    // A null total gives 0.0, and a string that does not
                                                    // parse throws NumberFormatException, which is
                                                    // caught below to give 0.0 as well; for example
                                                    // "12.50" becomes 12.5 and "abc" becomes 0.0.
                                                    temp.totalprice?.toDouble() ?: 0.0
                                                } catch (e: NumberFormatException) {
                                                    e.printStackTrace()
                                                    0.0
                                                },
                                                temp.totalCount, temp.id, temp.ordertype,
                                                try {
                                                    // Same parsing rule as totalprice, applied to
                                                    // totalMoney.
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
                         * Runs on the main thread, so mList and the adapter are changed only here,
                         * never in doInBackground.
                         */
                        override fun onPostExecute(orderList: List<WebmasterOrder>?) {
                            orderList?.let {
                                // On the first page the whole list is replaced and displayContent
                                // is called even when the page is empty, so a refresh clears older
                                // rows.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(orderList)
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else if (orderList.isNotEmpty()) {
                                    // Later pages append; with 10 rows shown and 10 new ones,
                                    // positions 10 to 19 are reported as inserted. An empty later
                                    // page changes nothing.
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
        // Each registration made here is paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        // The adapter holds mList itself, which is why onPostExecute must notify it after each
        // change.
        mAdapter = WebmasterOrderAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // Falls back to 0 when no user id has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
    }

    override fun searchForMore() {
        // Requests page currentPage with ten rows per page; the returned value is not used here,
        // and the list is filled only by the observer in initExtraView.
        mViewModel.getOrder(true, mUserId, 3, 0, mPageController.currentPage, 10)
    }

    override fun getLayoutId() = R.layout.common_fragment_refresh_paging_list

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action, or a null intent, is ignored.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_SHIP" -> {
                    refresh()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver after super.onDestroy, so ON_SHIP broadcasts no longer call refresh
        // on this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
