/*
 * Shows the unpaid-orders page as a paged, pull-to-refresh list built on
 * RefreshPagingBaseFragment, which shares mList and mPageController with this class. searchForMore
 * asks the view model for one page of 10 orders, and the observer in initExtraView converts each
 * result into Order items on a background thread. It then either replaces the list (first page) or
 * appends to it. Deleting goes through a confirm dialog that remembers the target order; the
 * delete observer removes that row on success and broadcasts locally. A local receiver registered
 * in getExtraData refreshes the list when orders change elsewhere and is unregistered in
 * onDestroy.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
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
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

class MyOrderListUnpaidFragment : RefreshPagingBaseFragment<Order>() {

    /**
     * Backed by the shared mList; every change to mList in this class is followed by a matching
     * notify call on this adapter.
     */
    lateinit var mAdapter: OrderAdapter
    private lateinit var mViewModel: MyOrderListAllFragmentViewModel
    /**
     * Read in getExtraData and stays 0 when no user id is stored; it is sent with every page
     * request.
     */
    private var mUserId: Int = 0
    private var mOrderReceiver: OrderReceiver? = null
    /**
     * Order whose deletion is waiting for the server; set on confirm, read and cleared by the
     * delete observer.
     */
    private var mDeleteTargetOrder: Order? = null

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_paging_list
    }

    override fun setLayoutManagerAndAdapter() {
        // The first callback opens checkout for the tapped order, the second starts the delete
        // confirmation.
        this.mAdapter = OrderAdapter(mList, {
            /*
            * 执行付款
            * */
            val intent = Intent(mContext, CheckoutCounterActivity::class.java)
            intent.putExtra("ORDER_ID", it.id)
            // The total travels as text, so a price of 12.5 arrives as "12.5".
            intent.putExtra("ORDER_MONEY", "${it.productTotalPrice}")
            intent.putExtra("ORDER_NUM", it.no)
            intent.putExtra("ENTRY", 1)
            startActivity(intent)
        }, {
            /*
            * 删除订单
            * */
            deleteOrder(it)
        })

        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    @SuppressLint("StaticFieldLeak")
    override fun initExtraView() {
        // Scoped to this fragment, so both observers and the later calls through mViewModel use
        // the same instance.
        val viewModel: MyOrderListAllFragmentViewModel = ViewModelProviders.of(this).get(MyOrderListAllFragmentViewModel::class.java)
        /*
        * 订单请求数据变更
        * */
        viewModel.getOrder(false).observe(this, Observer {
            // The refresh indicator stops for every result, including null or failed ones, while
            // the page count and list change only on success.
            stopRefreshing()
            if (it != null && it.success) {
                mPageController.totalPages = it.totalPage
                val data: List<GetOrderListModel>? = it.data

                if (data != null) {
                    // Mapping runs off the main thread, and only onPostExecute touches mList and
                    // the adapter, on the main thread.
                    object : AsyncTask<List<GetOrderListModel>, Void, List<Order>>() {
                        override fun doInBackground(vararg p0: List<GetOrderListModel>?): List<Order> {
                            val orders: ArrayList<Order> = ArrayList()

                            val model: List<GetOrderListModel>? = p0[0]
                            if (model != null) {
                                for (item in model) {
                                    if (item != null) {
                                        /*
                                        * 获取订单的商品列表
                                        * */
                                        val proudcts: ArrayList<OrderProduct> = ArrayList()
                                        if (item.product != null) {
                                            for (product in item.product!!) {
                                                if (product != null) {
                                                    // Missing text fields become empty strings so Order
                                                    // and OrderProduct always get non-null values.
                                                    val picUrl = product.picUrl ?: ""
                                                    proudcts.add(OrderProduct(img = picUrl,
                                                            title = product.productname ?: "",
                                                            count = product.count,
                                                            price = product.buyprice,
                                                            standard = product.standard ?: ""))
                                                }
                                            }
                                        }

                                        val order = Order(
                                                no = item.orderno ?: "",
                                                state = item.orderstatus,
                                                productList = proudcts,
                                                productTotalPrice = try {
                                                    // A null total gives 0.0, and unparseable text such
                                                    // as "abc" is logged and also gives 0.0.
                                                    item.totalprice?.toDouble() ?: 0.0
                                                } catch (e: NumberFormatException) {
                                                    e.printStackTrace()
                                                    0.0
                                                },
                                                count = item.totalCount,
                                                id = item.id,
                                                type = item.ordertype,
                                                avatar = item.userUrl ?: "",
                                                shopName = item.shopName ?: "",
                                                freight = item.postage
                                        )
                                        orders.add(order)
                                    }
                                }

                            }


                            return orders
                        }

                        override fun onPostExecute(result: List<Order>?) {
                            if (result != null) {
                                // The page check happens when the mapping finishes, so it uses the
                                // controller state at that moment, not at request time.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(result)
                                    // Called after the list is replaced so the base fragment can
                                    // choose the content view from the new size.
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else {
                                    // Later pages append; an empty page changes nothing, and with
                                    // 10 rows already shown a new page of 10 is inserted at
                                    // positions 10 to 19.
                                    if (!result.isEmpty()) {
                                        val firstPosition = mList.size
                                        mList.addAll(result)
                                        mAdapter.notifyItemRangeInserted(firstPosition, result.size)
                                    }
                                }
                            }

                        }

                    }.execute(data)
                }
            }
        })


        viewModel.delete(false).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                // The server message is shown whether or not the delete succeeded.
                showToast(mContext, it.msg ?: "")
                if (it.success) {
                    val order: Order? = mDeleteTargetOrder
                    if (order != null) {
                        // The row may already be gone after a refresh, so removal happens only if
                        // it is still present. The index is taken before removal so the adapter
                        // animates the right position.
                        if (mList.contains(order)) {
                            val index = mList.indexOf(order)
                            mList.remove(order)
                            mAdapter.notifyItemRemoved(index)
                            displayContent()
                        }
                        // Cleared even when the row was not found, so a later result cannot remove
                        // it again.
                        mDeleteTargetOrder = null
                    }
                    /*
                    * 通知全部订单列表
                    * */
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_UNPAID_LIST"))
                }
            }
        })
        mViewModel = viewModel
    }

    override fun getExtraData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        /*
        * 执行消息监听
        * */
        mOrderReceiver = OrderReceiver()
        // All three actions lead to the same full refresh in OrderReceiver.
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.MY_ORDER_DELETED")
        filter.addAction("com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_ALL_LIST")
        filter.addAction("com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS")
        LocalBroadcastManager
                .getInstance(mContext)
                .registerReceiver(mOrderReceiver!!, filter)
    }

    override fun searchForMore() {
        /*
        * 获取全部订单列表/待付款订单列表
        * */
        mViewModel.getOrder(true, mUserId, 1, 1, mPageController.currentPage, 10)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver exists only if getExtraData ran, so the null check skips unregistering
        // otherwise.
        mOrderReceiver?.let {
            LocalBroadcastManager.getInstance(mContext)
                    .unregisterReceiver(it)
        }
    }

    private fun deleteOrder(order: Order) {
        AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确认删除此订单？")
                .setPositiveButton("确定") { _, _ ->
                    mDeleteTargetOrder = order
                    LatteLoader.showLoading(mContext)
                    mViewModel.delete(true, order.id)
                }
                .setNegativeButton("取消") { _, _ ->

                }
                .show()
    }

    /**
     * Inner class so it can call refresh on the enclosing fragment.
     */
    inner class OrderReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast with a null context or intent is ignored.
            if (context != null) {
                if (intent != null) {
                    when (intent.action) {
                        "com.caldalix.eentertainment.MY_ORDER_DELETED", "com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_ALL_LIST", "com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS" -> this@MyOrderListUnpaidFragment.refresh()
                    }
                }
            }
        }
    }
}
