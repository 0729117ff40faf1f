/*
 * Shows the stored user's orders as a paged, pull-to-refresh list, requested with 1 as the third
 * filter argument to the view model. Each response comes through the view model's LiveData. The
 * observer stops refreshing, stores the page total, and maps the network models to WebmasterOrder
 * objects in a background AsyncTask. The result either replaces mList on the first page or is
 * appended to it afterwards. There is no broadcast receiver here, so this list reloads only when
 * the user refreshes or pages.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.WebmasterOrder
import com.caldalix.eentertainment.data.adapter.WebmasterOrderAdapter
import com.caldalix.eentertainment.data.net.GetOrderListModel
import com.caldalix.eentertainment.data.viewmodel.OrderListAllFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment

class OrderListUnpaidFragment : RefreshPagingBaseFragment<WebmasterOrder>() {

    private lateinit var mViewModel: OrderListAllFragmentViewModel
    private lateinit var mAdapter: WebmasterOrderAdapter

    /**
     * Falls back to 0 when no id is stored, and that 0 is still sent with each request.
     */
    private var mUserId: Int = 0

    override fun getExtraData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
    }

    override fun initExtraView() {
        mViewModel = ViewModelProviders.of(this).get(OrderListAllFragmentViewModel::class.java)

        // The call with false supplies the LiveData to observe, while searchForMore issues the
        // real paged requests with true.
        mViewModel.getOrder(false).observe(this, Observer {
            // Called for every emission, so failed or null responses also end the refresh
            // animation without changing the list.
            stopRefreshing()
            if (it != null && it.success) {
                mPageController.setTotalPages(it.totalPage)
                val data = it.data
                if (data != null) {
                    // Conversion runs on a worker thread, and mList is touched only in
                    // onPostExecute on the main thread.
                    @Suppress("StaticFieldLeak")
                    object : AsyncTask<List<GetOrderListModel>, Void, List<WebmasterOrder>>() {
                        /**
                         * Returning MutableList still satisfies the List result type declared for
                         * the task.
                         */
                        override fun doInBackground(vararg p0: List<GetOrderListModel>): MutableList<WebmasterOrder> {
                            val webmasterOrder: MutableList<WebmasterOrder> = mutableListOf()
                            // Null orders are skipped, and null products are skipped inside each
                            // order.
                            val getOrderListModelList: List<GetOrderListModel?> = p0[0] ?: emptyList()
                            for (m in getOrderListModelList) {
                                if (m == null) continue
                                val orderProduct: MutableList<OrderProduct> = arrayListOf()
                                m.product?.forEach {
                                    if (it != null) {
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
                                            // Null text becomes 0.0, and unparseable text such as
                                            // "12,5" is caught and also becomes 0.0, keeping the
                                            // rest of the page.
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
                                // A first page replaces the list and redraws it, so an empty first
                                // page clears it. Later non-empty pages are appended, for example
                                // 20 rows plus 10 gives notifyItemRangeInserted(20, 10). An empty
                                // later page is ignored.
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
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = WebmasterOrderAdapter(mList)
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun searchForMore() {
        // Requests the controller's current page at ten orders per page. The response is handled
        // by the observer registered in initExtraView.
        mViewModel.getOrder(true, mUserId,
                1, 0, mPageController.currentPage, 10)
    }

    override fun getLayoutId() = R.layout.common_fragment_refresh_paging_list
}
