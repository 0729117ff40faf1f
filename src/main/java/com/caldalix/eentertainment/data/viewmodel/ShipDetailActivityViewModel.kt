/*
 * Feeds a shipping screen with two independent lookups: order detail through the order detail
 * repository and logistics info through its own repository, both created with the view model.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetLogisticsInfoResponse
import com.caldalix.eentertainment.data.net.GetOrderDetilResponse
import com.caldalix.eentertainment.data.repo.OrderDetailActivityRepo
import com.caldalix.eentertainment.data.repo.ShipDetailActivityRepo

class ShipDetailActivityViewModel : ViewModel() {

    private val orderDetailActivityRepo = OrderDetailActivityRepo()
    private val repo = ShipDetailActivityRepo()

    /**
     * Every argument except isFetch defaults to 0, so any omitted argument reaches the repository
     * as 0.
     */
    fun getOrderDetil(isFetch: Boolean, orderId: Int = 0, type: Int = 0, source: Int = 0, userId: Int = 0): LiveData<GetOrderDetilResponse> {
        return orderDetailActivityRepo.getOrderDetil(isFetch, orderId, type, source, userId)
    }

    /**
     * The number is sent as given, with no trimming or validation here.
     */
    fun getShipping(isFetch: Boolean, number: String): LiveData<GetLogisticsInfoResponse> {
        return repo.getShipping(isFetch, number)
    }
}
