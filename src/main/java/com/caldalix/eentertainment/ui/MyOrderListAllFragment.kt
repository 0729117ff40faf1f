/*
 * Shows a paged list of the stored user's orders and handles the actions on each order. The view
 * model's getOrder LiveData delivers each page, and an AsyncTask converts the network models into
 * Order objects off the main thread before onPostExecute either replaces the list or appends to
 * it. Clicks are routed by order.state to checkout, receipt confirmation, deletion or shipment
 * detail. Delete and receipt results find their row through mDeleteTargetOrder and
 * mReceivedTargetOrder, which must be set before the view model call. Local broadcasts from other
 * order screens trigger a refresh, and this screen broadcasts its own deletions and receipts.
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
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader

class MyOrderListAllFragment : RefreshPagingBaseFragment<Order>() {
    override fun getLayoutId() = R.layout.common_fragment_refresh_paging_list
    /**
     * Stays 0 until getExtraData reads PK_USER_ID, and falls back to 0 if that preference is
     * absent.
     */
    private var mUserId = 0
    lateinit var mAdapter: OrderAdapter
    /**
     * Set in the delete dialog before the request is sent, so the result observer knows which row
     * to remove; it is reset to null after a successful delete.
     */
    private var mDeleteTargetOrder: Order? = null
    /**
     * Set in the receipt dialog before the request; unlike the delete target, it is not reset
     * after a success.
     */
    var mReceivedTargetOrder: Order? = null
    /**
     * Kept so onDestroy can unregister the same instance that getExtraData registered.
     */
    private var mOrderReceiver: OrderReceiver? = null

    lateinit var mViewModel: MyOrderListAllFragmentViewModel

    @SuppressLint("StaticFieldLeak")
    override fun initExtraView() {
        // The false calls below only obtain the LiveData to observe; the calls with true, in
        // searchForMore and the dialogs, carry the request arguments.
        mViewModel = ViewModelProviders.of(this).get(MyOrderListAllFragmentViewModel::class.java).apply {
            getOrder(false).observe(this@MyOrderListAllFragment, Observer { response ->
                stopRefreshing()
                response?.let {
                    if (it.success) {
                        mPageController.totalPages = it.totalPage
                        it.data?.let {
                            // doInBackground only builds new objects; mList and the adapter are
                            // touched only in onPostExecute, which runs on the main thread.
                            object : AsyncTask<List<GetOrderListModel?>?, Void, List<Order>>() {
                                override fun doInBackground(vararg params: List<GetOrderListModel?>?): List<Order> {
                                    val orders = ArrayList<Order>()
                                    // Null orders and null products are skipped, and missing
                                    // strings become "", so the mapped list can be shorter than
                                    // the response.
                                    params[0]?.forEach {
                                        it?.let {
                                            val products = ArrayList<OrderProduct>()
                                            it.product?.forEach {
                                                it?.let {
                                                    products.add(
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
                                            val o = Order(
                                                it.orderno ?: "",
                                                it.orderstatus,
                                                products,
                                                try {
                                                    // The total arrives as a string: "12.50" gives 12.5,
                                                    // null gives 0.0, and an unparsable value is logged
                                                    // and also becomes 0.0.
                                                    it.totalprice?.toDouble() ?: 0.0
                                                } catch (e: NumberFormatException) {
                                                    e.printStackTrace()
                                                    0.0
                                                },
                                                it.totalCount,
                                                it.id,
                                                it.ordertype,
                                                it.userUrl ?: "",
                                                it.shopName ?: "",
                                                it.postage
                                            )
                                            orders.add(o)
                                        }
                                    }
                                    return orders
                                }

                                override fun onPostExecute(result: List<Order>?) {
                                    result?.let {
                                        when {
                                            // A first page replaces the whole list even when it is
                                            // empty, then calls displayContent before a full
                                            // adapter redraw.
                                            mPageController.isFirstPage -> {
                                                mList.clear()
                                                mList.addAll(result)
                                                displayContent()
                                                mAdapter.notifyDataSetChanged()
                                            }
                                            // A later page that comes back empty matches no branch
                                            // and changes nothing.
                                            result.isNotEmpty() -> {
                                                // With 10 rows shown and 10 new ones, rows 10 to 19
                                                // are reported inserted starting at position 10.
                                                val positionStart = mList.size
                                                mList.addAll(result)
                                                mAdapter.notifyItemRangeInserted(positionStart, result.size)
                                            }
                                        }
                                    }
                                }
                            }.execute(it)
                        }
                    }
                }
            })

            delete(false).observe(this@MyOrderListAllFragment, Observer { response ->
                LatteLoader.stopLoading()
                response?.let {
                    showToast(mContext, it.msg ?: "")
                    if (it.success) {
                        mDeleteTargetOrder?.let { order ->
                            if (mList.contains(order)) {
                                // The index must be read before removal, because notifyItemRemoved
                                // needs the row's old position.
                                val index = mList.indexOf(order)
                                mList.remove(order)
                                mAdapter.notifyItemRemoved(index)
                                displayContent()
                            }
                            mDeleteTargetOrder = null
                        }
                        // Sent on every successful delete, even when the order was not in this
                        // list; this fragment's own filter does not include this action, so it
                        // does not refresh itself.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_ALL_LIST"))
                    }
                }
            })

            orderReceived(false).observe(this@MyOrderListAllFragment, Observer { response ->
                LatteLoader.stopLoading()
                response?.let {
                    showToast(mContext, it.msg ?: "")
                    if (it.success) {
                        mReceivedTargetOrder?.let { order ->
                            if (mList.contains(order)) {
                                // The row is updated locally instead of reloaded; once state is 4,
                                // the second click action offers deletion instead of shipment
                                // detail.
                                order.state = 4
                                mAdapter.notifyItemChanged(mList.indexOf(order))
                            }
                        }
                        // Sent on every successful receipt, for the other order screens; this
                        // fragment does not listen for it.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_ALL_LIST"))
                    }
                }
            })
        }
    }

    override fun setLayoutManagerAndAdapter() {
        // The first callback acts on state 1 by opening checkout with the id, the total as a
        // string, the order number and ENTRY 1, and on state 3 by asking to confirm receipt; other
        // states do nothing.
        mAdapter = OrderAdapter(mList, { order ->
            when (order.state) {
                1 -> {
                    val intent = Intent(mContext, CheckoutCounterActivity::class.java)
                    intent.putExtra("ORDER_ID", order.id)
                    intent.putExtra("ORDER_MONEY", order.productTotalPrice.toString())
                    intent.putExtra("ORDER_NUM", order.no)
                    intent.putExtra("ENTRY", 1)
                    startActivity(intent)
                }

                3 -> {
                    AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("确认收货？")
                        .setPositiveButton("确定") { _, _ ->
                            mReceivedTargetOrder = order
                            LatteLoader.showLoading(mContext)
                            // The receipt result is handled by the orderReceived observer in
                            // initExtraView.
                            mViewModel.orderReceived(true, order.id)
                        }
                        .setNegativeButton("取消") { _, _ -> }
                        .show()
                }
            }
        }, { order ->
            when (order.state) {
                // The second callback deletes orders in state 1 or 4 and opens shipment detail for
                // state 3; other states are ignored.
                1, 4 -> deleteOrder(order)
                3 -> {
                    val intent = Intent(mContext, ShipDetailActivity::class.java)
                    intent.putExtra("ORDER_ID", order.id)
                    intent.putExtra("ORDER_TYPE", order.type)
                    startActivity(intent)
                }
            }
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // The user id must be read here, before searchForMore sends it with each page request.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)

        mOrderReceiver = OrderReceiver()
        val filter = IntentFilter().apply {
            addAction("com.caldalix.eentertainment.MY_ORDER_DELETED")
            addAction("com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_UNPAID_LIST")
            addAction("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_UNRECEIVED_LIST")
            addAction("com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_DETAIL")
            addAction("com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS")
        }
        // This registration is undone only in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mOrderReceiver!!, filter)
    }

    override fun searchForMore() {
        // Requests page currentPage with 10 orders per page; the 0 and 1 are passed through
        // unchanged.
        mViewModel.getOrder(true, mUserId, 0, 1, mPageController.currentPage, 10)
    }

    private fun deleteOrder(order: Order) {
        AlertDialog.Builder(mContext)
            .setTitle("提示")
            .setMessage("确认删除此订单？")
            .setPositiveButton("确定") { _, _ ->
                mDeleteTargetOrder = order
                LatteLoader.showLoading(mContext)
                // The delete result reaches the delete observer, which removes mDeleteTargetOrder
                // from the list.
                mViewModel.delete(true, order.id)
            }
            .setNegativeButton("取消") { _, _ -> }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the case where getExtraData never ran before the fragment was
        // destroyed.
        mOrderReceiver?.let {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(it)
        }
    }

    inner class OrderReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts with a null context or intent are ignored; each of the five registered
            // actions reloads the list in the same way through refresh.
            if (context != null && intent != null) {
                when (intent.action) {
                    "com.caldalix.eentertainment.MY_ORDER_DELETED", "com.caldalix.eentertainment.MY_ORDER_DELETED_FROM_UNPAID_LIST",
                    "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_UNRECEIVED_LIST",
                    "com.caldalix.eentertainment.ON_SHIPPMENT_RECEIVED_IN_DETAIL",
                    "com.caldalix.eentertainment.ON_BUY_PRODUCT_SUCCESS" -> refresh()
                }
            }
        }
    }
}
