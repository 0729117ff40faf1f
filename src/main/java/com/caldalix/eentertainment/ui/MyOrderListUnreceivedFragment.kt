/*
 * Lists orders in a paged, pull-to-refresh list and lets the user confirm receipt of an order
 * whose state is 3. Each page from the view model's order stream goes through a background task
 * that turns response models into Order objects. The first page replaces the list and later pages
 * are appended. Confirming receipt stores the target order, shows a loader and calls the view
 * model. A successful result removes that order and sends a local broadcast. A receiver registered
 * in initExtraView and unregistered in onDestroy refreshes this list when receipt is confirmed
 * from the all-orders list or the detail screen.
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
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Order
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.adapter.OrderAdapter
import com.caldalix.eentertainment.data.net.GetOrderListModel
import com.caldalix.eentertainment.data.viewmodel.MyOrderListAllFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader

// 待收货
class MyOrderListUnreceivedFragment : RefreshPagingBaseFragment<Order>() {

    /**
     * Set by the dialog's confirm button and used by the result observer to know which row to
     * remove; it is cleared after a successful response.
     */
    private var mReceivedTargetOrder: Order? = null

    /**
     * A single instance, so the receiver unregistered in onDestroy is the same object registered
     * in initExtraView.
     */
    private val mReceiver = MyReceiver()

    override fun getLayoutId(): Int = R.layout.common_fragment_refresh_paging_list

    override fun initExtraView() {
        val viewModel = ViewModelProviders.of(this).get(MyOrderListAllFragmentViewModel::class.java)
        // Only observes here; the page requests are issued from searchForMore.
        viewModel.getOrder(false)
                .observe(this, Observer {
                    // Stops the spinner before the success check, so a failed response also ends
                    // the refresh.
                    stopRefreshing()
                    if (it?.success == true) {
                        // Tells the page controller how many pages exist, so paging can stop at
                        // the last one.
                        mPageController.setTotalPages(it.totalPage)
                        it.data?.also {
                            // converts the response models to orders off the main thread
                            object  : AsyncTask<List<GetOrderListModel>, Void, List<Order>>() {
                                override fun doInBackground(vararg args: List<GetOrderListModel>): List<Order> {
                                    val result = ArrayList<Order>()
                                    // Null entries in the response list, and in each product list
                                    // below, are skipped.
                                    args[0]?.forEach {
                                        if (it != null) {
                                            val products = ArrayList<OrderProduct>()
                                            it.product?.forEach {
                                                if (it != null) {

                                                    // Missing text fields become empty strings, while
                                                    // count and buy price are passed through unchanged.
                                                    products.add(OrderProduct(it.picUrl ?: "", it.productname ?: "", it.count, it.buyprice, it.standard ?: ""))
                                                }
                                            }

                                            var totalPrice: Double = 0.0
                                            try {
                                                // A null or unparsable total becomes 0.0. For
                                                // example, "12.5" gives 12.5, while "abc" throws, is
                                                // logged and leaves 0.0.
                                                totalPrice = it.totalprice?.toDouble() ?: 0.0
                                            } catch (e: NumberFormatException) {
                                                e.printStackTrace()
                                            }

                                            result.add(Order(it.orderno ?: "",
                                                    it.orderstatus,
                                                    products,
                                                    totalPrice,
                                                    it.totalCount,
                                                    it.id,
                                                    it.ordertype,
                                                    it.userUrl ?: "",
                                                    it.shopName ?: "",
                                                    it.postage))
                                        }
                                    }

                                    return result
                                }

                                override fun onPostExecute(result: List<Order>?) {
                                    if (result != null) {
                                        // The first page replaces the contents, so a refresh never
                                        // duplicates rows. Later pages append and notify only the
                                        // new range: with 10 rows held and 10 received, rows 10 to
                                        // 19 are inserted.
                                        if (mPageController.isFirstPage()) {
                                            mList.clear()
                                            mList.addAll(result)
                                            displayContent()
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            // An empty later page changes nothing.
                                            if (!result.isEmpty()) {
                                                val previousCount = mList.size
                                                mList.addAll(result)
                                                mAdapter.notifyItemRangeInserted(previousCount, result.size)
                                            }
                                        }
                                    }
                                }
                            }.execute(it)
                        }
                    }
                })


        viewModel.orderReceived(false).observe(this, Observer {
            // The loader shown by the confirm dialog is stopped whatever the response.
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(mContext, it.msg ?: "")
                if (it.success) {
                    mReceivedTargetOrder?.also {
                        // Skipped if the order is no longer listed, for example after a refresh.
                        // The index is read before removal, so the notification points at the
                        // row's old position.
                        if (mList.contains(it)) {
                            val indexOfOrder = mList.indexOf(it)
                            mList.remove(it)
                            mAdapter.notifyItemRemoved(indexOfOrder)
                            displayContent()
                        }
                        mReceivedTargetOrder = null
                    }
                    // The action sent here is not in this fragment's own filter, so it does not
                    // trigger a refresh of this list.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_UNRECEIVED_LIST"))
                }
            }
        })

        // The dialog and searchForMore read this lateinit field, so they must not run before this
        // assignment.
        mViewModel = viewModel

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_ALL_LIST")
        intentFilter.addAction("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_DETAIL")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    private lateinit var mViewModel: MyOrderListAllFragmentViewModel

    private var mUserId: Int = 0

    override fun getExtraData() {
        val pref = PreferenceManager.getDefaultSharedPreferences(mContext)
        // Falls back to 0 when no user id is stored.
        mUserId = pref.getInt("PK_USER_ID", 0)
    }

    private lateinit var mAdapter: OrderAdapter

    override fun setLayoutManagerAndAdapter() {
        mAdapter = OrderAdapter(mList, {
            // Only orders in state 3 open the confirmation dialog; clicks on any other state do
            // nothing.
            if (it.state == 3) {

                AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认收货？")
                        .setPositiveButton("确定") { _, _ ->
                            // 发送请求
                            mReceivedTargetOrder = it
                            // The target is stored before the request, so the result observer can
                            // find the row to remove.
                            LatteLoader.showLoading(mContext)
                            mViewModel.orderReceived(true, it.id)
                        }
                        .setNegativeButton("取消") { _, _ ->

                        }
                        .show()
            }


        }, {
            // Shipping detail opens only for state-3 orders and gets both the id and the type.
            if (it.state == 3) {
                val intent = Intent(mContext, ShipDetailActivity::class.java)
                intent.putExtra("ORDER_ID", it.id)
                intent.putExtra("ORDER_TYPE", it.type)
                startActivity(intent)
            }
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Asks for the controller's current page with a fixed size of 10.
        mViewModel.getOrder(true, mUserId, 3, 1, mPageController.currentPage, 10)
    }

    private inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_ALL_LIST",
                "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_DETAIL" -> {
                    // Reloads the list, so an order confirmed on another screen drops out here.
                    refresh()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initExtraView, so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
