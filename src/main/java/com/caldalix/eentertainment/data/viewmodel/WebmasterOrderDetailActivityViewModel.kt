/*
 * Exposes order actions for the webmaster order detail screen. Each call is forwarded unchanged to
 * one of three repositories, and the LiveData that repository returns is handed back. Shipping has
 * its own repository, product and detail lookups share a second, and deletion reuses the
 * order-list repository. Each repository is built lazily on its first use and then kept for the
 * life of the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.OrderProduct
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetOrderDetilResponse
import com.caldalix.eentertainment.data.repo.OrderDetailActivityRepo
import com.caldalix.eentertainment.data.repo.OrderListAllFragmentRepo
import com.caldalix.eentertainment.data.repo.WebmasterOrderDetailActivityRepo

class WebmasterOrderDetailActivityViewModel : ViewModel() {

    private val repo by lazy { WebmasterOrderDetailActivityRepo() }
    private val orderDetailActivityRepo by lazy { OrderDetailActivityRepo() }
    private val orderListAllFragmentRepo by lazy { OrderListAllFragmentRepo() }

    fun ship(
        isFetch: Boolean,
        orderId: Int,
        delivercode: String,
        delivername: String
    ): LiveData<BaseResponse> {
        return repo.ship(isFetch, orderId, delivercode, delivername)
    }

    fun getOrderProduct(isFetch: Boolean): LiveData<List<OrderProduct>> {
        return orderDetailActivityRepo.getOrderProduct(isFetch)
    }

    /**
     * Omitted arguments default to 0 and are still forwarded. The repository therefore receives 0,
     * not an absent value, for orderId, type, source or userId.
     */
    fun getOrderDetil(
        isFetch: Boolean,
        orderId: Int = 0,
        type: Int = 0,
        source: Int = 0,
        userId: Int = 0
    ): LiveData<GetOrderDetilResponse> {
        return orderDetailActivityRepo.getOrderDetil(
            isFetch,
            orderId,
            type,
            source,
            userId
        )
    }

    fun delete(
        isFetch: Boolean,
        orderId: Int = 0
    ): LiveData<BaseResponse> {
        return orderListAllFragmentRepo.delete(
            isFetch,
            orderId
        )
    }
}
