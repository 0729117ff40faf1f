/*
 * Shows the stored user's orders as a paged, pull-to-refresh list that also reloads when an in-app
 * ship broadcast arrives. Each page response arrives through the view model's LiveData. The
 * observer stops the refresh indicator and records the total page count. It then converts the
 * network models into WebmasterOrder objects on a background AsyncTask, and either replaces the
 * shared mList or appends to it. searchForMore starts each page request, and the receiver
 * registered in initExtraView must be unregistered in onDestroy.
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
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.WebmasterOrder
import com.caldalix.eentertainment.data.adapter.WebmasterOrderAdapter
import com.caldalix.eentertainment.data.net.GetOrderListModel
import com.caldalix.eentertainment.data.viewmodel.OrderListAllFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class OrderListAllFragment : RefreshPagingBaseFragment<WebmasterOrder>() {

    private lateinit var mViewModel: OrderListAllFragmentViewModel
    private lateinit var mAdapter: WebmasterOrderAdapter

    /**
     * Stays 0 when no id is stored, and that 0 is then sent with every request.
     */
    private var mUserId: Int = 0

    /**
     * One instance lives as long as the fragment, so the object unregistered in onDestroy is the
     * same one that was registered.
     */
    private val mReceiver: MyReceiver = MyReceiver()

    override fun getExtraData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
    }

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(OrderListAllFragmentViewModel::class.java)

        // The call with false obtains the LiveData that responses arrive on, while searchForMore
        // passes true with the paging arguments. Using this fragment as the owner stops delivery
        // once it is destroyed.
        mViewModel.getOrder(false).observe(this, Observer {
            // Runs on every emission, so a null or unsuccessful response still ends the refresh
            // animation but leaves the list untouched.
            stopRefreshing()
            if (it != null && it.success) {
                // Stored before the conversion finishes, so the page controller knows the page
                // limit as soon as the response arrives.
                mPageController.setTotalPages(it.totalPage)
                val data = it.data
                if (data != null) {
                    // The mapping runs off the main thread, and only onPostExecute, on the main
                    // thread, touches mList and the adapter.
                    @Suppress("StaticFieldLeak")
                    object :AsyncTask<List<GetOrderListModel>, Void, List<WebmasterOrder>>() {
                        override fun doInBackground(vararg p0: List<GetOrderListModel>): List<WebmasterOrder> {
                            val webmasterOrder: MutableList<WebmasterOrder> = arrayListOf()
                            // Null orders and null products are skipped rather than failing the
                            // whole page.
                            val getOrderListModelList: List<GetOrderListModel?> = p0[0] ?: emptyList()
                            for (m in getOrderListModelList) {
                                if (m == null) continue
                                val orderProduct: MutableList<OrderProduct> = arrayListOf()
                                m.product?.forEach {
                                    if (it != null) {
                                        // Missing text fields become empty strings, while count
                                        // and buyprice are passed through unchanged.
                                        orderProduct.add(OrderProduct(it.picUrl ?: "",
                                                it.productname?:"",
                                                it.count,
                                                it.buyprice,
                                                it.standard?:""))
                                    }
                                }
                                webmasterOrder.add(WebmasterOrder(m.orderno?:"",
                                        m.orderstatus,
                                        orderProduct,
                                        try {
                                            // Totals arrive as text. Null gives 0.0, and text such
                                            // as "12,5" throws NumberFormatException and also
                                            // gives 0.0, so one bad order does not lose the page.
                                            m.totalprice?.toDouble()?:0.0
                                        }catch (e: NumberFormatException) {
                                            e.printStackTrace()
                                            0.0
                                        },
                                        m.totalCount,
                                        m.id,
                                        m.ordertype,
                                        try {
                                            m.totalMoney?.toDouble()?:0.0
                                        }catch (e: NumberFormatException) {
                                            e.printStackTrace()
                                            0.0
                                        },
                                        m.postage))
                            }
                            return webmasterOrder
                        }

                        override fun onPostExecute(result: List<WebmasterOrder>?) {
                            if (result != null) {
                                // A first page replaces everything and redraws the list, so an
                                // empty first page clears it. Later pages append, for example 10
                                // existing rows plus a page of 10 gives
                                // notifyItemRangeInserted(10, 10). An empty later page changes
                                // nothing.
                                if (mPageController.isFirstPage) {
                                    mList.clear()
                                    mList.addAll(result)
                                    displayContent()
                                    mAdapter.notifyDataSetChanged()
                                } else if (!result.isEmpty()) {
                                    val size = mList.size
                                    mList.addAll(result)
                                    mAdapter.notifyItemRangeInserted(size, result.size)
                                }
                            }
                        }

                    }.execute(data)
                }
            }
        })

        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_SHIP")
        // LocalBroadcastManager delivers only broadcasts sent through it inside this app process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = WebmasterOrderAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Asks for the page the controller currently points at, ten orders per page. The result
        // comes back through the observer set up in initExtraView.
        mViewModel.getOrder(true, mUserId,
                0, 0, mPageController.currentPage, 10)
    }

    override fun getLayoutId() = R.layout.common_fragment_refresh_paging_list


    // Reloads the list when an order has been shipped
    @SuppressLint("StaticFieldLeak")
    private inner class MyReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action, or a null intent, is ignored.
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_SHIP"-> {
                    refresh()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in initExtraView so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
