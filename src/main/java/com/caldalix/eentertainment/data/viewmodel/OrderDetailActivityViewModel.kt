/*
 * Gives the order detail screen its order products, order details, deletion and receipt
 * confirmation, each as the LiveData returned by a backing repo. Reads use
 * OrderDetailActivityRepo, delete uses OrderListAllFragmentRepo and orderReceived uses
 * MyOrderActivityRepo. Each repo is created the first time it is needed and then kept.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetOrderDetilResponse
import com.caldalix.eentertainment.data.repo.MyOrderActivityRepo
import com.caldalix.eentertainment.data.repo.OrderDetailActivityRepo
import com.caldalix.eentertainment.data.repo.OrderListAllFragmentRepo

class OrderDetailActivityViewModel : ViewModel() {

    /**
     * Null until getOrderProduct or getOrderDetil first runs. Whichever runs first creates it, and
     * both methods reuse that same instance afterwards.
     */
    private var repo: OrderDetailActivityRepo? = null

    private var orderListAllFragmentRepo: OrderListAllFragmentRepo? = null

    private val myOrderActivityRepo by lazy { MyOrderActivityRepo() }

    fun getOrderProduct(isFetch: Boolean): LiveData<List<OrderProduct>> {
        if (repo == null) {
            repo = OrderDetailActivityRepo()
        }
        return repo!!.getOrderProduct(isFetch)
    }

    fun getOrderDetil(
        isFetch: Boolean,
        orderId: Int = 0,
        type: Int = 0,
        source: Int = 0,
        userId: Int = 0
    ): LiveData<GetOrderDetilResponse> {
        if (repo == null) {
            repo = OrderDetailActivityRepo()
        }
        return repo!!.getOrderDetil(isFetch,orderId,type,source,userId)
    }

    /**
     * Deletion goes through the order list's repo rather than the detail repo. If orderId is left
     * out, it reaches the repo as zero.
     */
    fun delete(isFetch: Boolean, orderId: Int = 0): LiveData<BaseResponse> {
        if (orderListAllFragmentRepo == null) {
            orderListAllFragmentRepo = OrderListAllFragmentRepo()
        }
        return orderListAllFragmentRepo!!.delete(isFetch, orderId)
    }

    fun orderReceived(isFetch: Boolean, orderId: Int): LiveData<BaseResponse> {
        return myOrderActivityRepo.orderReceived(isFetch, orderId)
    }

}
