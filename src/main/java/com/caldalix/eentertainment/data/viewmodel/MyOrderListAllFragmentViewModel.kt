/*
 * Serves the all-orders list: loading orders, deleting them and marking them received. Loading and
 * deleting share one OrderListAllFragmentRepo. Marking an order received goes through a separate
 * MyOrderActivityRepo. Each repository is created on its first use.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyOrderActivityRepo
import com.caldalix.eentertainment.data.repo.OrderListAllFragmentRepo

class MyOrderListAllFragmentViewModel : ViewModel() {
    private var repo: OrderListAllFragmentRepo? = null
    private var myOrderActivityRepo: MyOrderActivityRepo? = null


    /**
     * Every parameter except isFetch defaults to 0. The first of getOrder or delete to run creates
     * repo, and the other then reuses it.
     */
    fun getOrder(isFetch: Boolean, userId: Int = 0, orderstatus: Int = 0, userType: Int = 0, page: Int = 0, pageSize: Int = 0) =
            if (repo != null) {
                repo!!.getOrder(isFetch, userId, orderstatus, userType, page, pageSize)
            } else {
                repo = OrderListAllFragmentRepo()
                repo!!.getOrder(isFetch, userId, orderstatus, userType, page, pageSize)
            }

    /**
     * If getOrder already ran, this call uses the same repository instance. An omitted orderId is
     * sent as 0.
     */
    fun delete(isFetch: Boolean, orderId: Int = 0) = if (repo != null) {
        repo!!.delete(isFetch, orderId)
    } else {
        repo = OrderListAllFragmentRepo()
        repo!!.delete(isFetch, orderId)

    }


    /**
     * myOrderActivityRepo is created on the first call and is independent of repo.
     */
    fun orderReceived(isFetch: Boolean, orderId: Int = 0) = if (myOrderActivityRepo != null) {
        myOrderActivityRepo!!.orderReceived(isFetch, orderId)
    } else {
        myOrderActivityRepo = MyOrderActivityRepo()
        myOrderActivityRepo!!.orderReceived(isFetch, orderId)
    }
}
