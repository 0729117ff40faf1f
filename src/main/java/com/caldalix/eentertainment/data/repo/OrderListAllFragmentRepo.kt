/*
 * Loads a page of orders and deletes orders through the order service, exposing each result
 * through its own LiveData. Both getters start a request only when isFetch is true and always
 * return the same field, which callers observe to get the reply once the enqueued call completes.
 * Nothing is published on failure or when the service, call or body is null.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetOrderListResponse
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderListAllFragmentRepo {
    private val dataOrder = MutableLiveData<GetOrderListResponse>()
    private val dataDelete = MutableLiveData<BaseResponse>()

    /**
     * page and pageSize pass straight through; every page lands in the same dataOrder, so loading
     * page 2 replaces page 1 there, and any merging has to be done by the observer.
     */
    fun getOrder(isFetch: Boolean, userId: Int, orderstatus: Int, userType: Int, page: Int, pageSize: Int): LiveData<GetOrderListResponse> {
        if (isFetch) {
            fetchOrder(userId, orderstatus, userType, page, pageSize)
        }
        return dataOrder
    }

    private fun fetchOrder(userId: Int, orderstatus: Int, userType: Int, page: Int, pageSize: Int) {
        val orderService = MyOrderService.getInstance() ?: return
        val call = orderService.getOrderList(userId, orderstatus, userType, page, pageSize) ?: return
        call.enqueue(object : Callback<GetOrderListResponse> {
            override fun onFailure(call: Call<GetOrderListResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GetOrderListResponse>?, response: Response<GetOrderListResponse>?) {
                if (null == response) return
                val responseData = response.body() ?: return
                dataOrder.value = responseData
            }

        })
    }

    /**
     * Every delete reply goes into the same dataDelete field, so a later reply replaces an earlier
     * one, and the field does not record which orderId it answers.
     */
    fun delete(isFetch: Boolean, orderId: Int): LiveData<BaseResponse> {
        if (isFetch) {
            fetchDelete(orderId)
        }
        return dataDelete
    }

    private fun fetchDelete(orderId: Int) {
        val orderService = MyOrderService.getInstance() ?: return
        val call = orderService.delOrder(orderId) ?: return
        call.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                if (null == response) return
                // A null body ends the callback without publishing anything.
                val responseData = response.body() ?: return
                dataDelete.value = responseData
            }


        })
    }
}
