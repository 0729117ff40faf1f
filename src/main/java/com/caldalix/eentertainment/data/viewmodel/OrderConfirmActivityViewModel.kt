/*
 * Exposes order-confirmation data to a screen by forwarding each call, unchanged, to a single
 * OrderConfirmActivityRepo and returning the LiveData it gives back. All four methods share that
 * one repo for the life of this ViewModel. Arguments left out reach the repo as zero or an empty
 * string.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddressListModel
import com.caldalix.eentertainment.data.net.GenerateOrderPageResponse
import com.caldalix.eentertainment.data.net.GenerateOrderResponse
import com.caldalix.eentertainment.data.net.GetFreightResponse
import com.caldalix.eentertainment.data.repo.OrderConfirmActivityRepo

class OrderConfirmActivityViewModel : ViewModel() {

    /**
     * Kotlin's lazy delegate builds the repo once, on first access, so a ViewModel whose methods
     * are never called creates none.
     */
    private val repo by lazy { OrderConfirmActivityRepo() }

    fun getDefaultAddress(isFetch: Boolean, userId: Int = 0): LiveData<AddressListModel> {
        return repo.getDefaultAddress(isFetch, userId)
    }

    fun generateOrderPage(
        isFetch: Boolean, ids: String = "", version: Int = 0,
        id: Int = 0,
        source: Int = 0, count: Int = 0
    ): LiveData<GenerateOrderPageResponse> {
        return repo.generateOrderPage(isFetch, ids, version, id, source, count)
    }

    fun createOrder(
        isFetch: Boolean,
        ids: String = "",
        version: Int = 0,
        id: Int = 0,
        source: Int = 0,
        count: Int = 0,
        type: Int = 0,
        userId: Int = 0,
        addressId: Int = 0
    ): LiveData<GenerateOrderResponse> {
        return repo.createOrder(isFetch, ids, version, id, source, count, type, userId, addressId)
    }

    /**
     * Unlike the other methods, this one has no default values, so the caller must pass the
     * address id and every other argument.
     */
    fun getFreight(
        isFetch: Boolean,
        ids: String,
        version: Int,
        source: Int,
        count: Int,
        addressId: Int
    ): LiveData<GetFreightResponse> {
        return repo.getFreight(isFetch, ids, version, source, count, addressId)
    }
}
