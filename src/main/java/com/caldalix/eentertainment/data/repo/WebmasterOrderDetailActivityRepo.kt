/*
 * Sends a ship request for an order with a delivery code and delivery name, and publishes the
 * server's BaseResponse through a single LiveData. ship() starts the call only when isFetch is
 * true and always returns the same instance.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebmasterOrderDetailActivityRepo {
    private val dataShip = MutableLiveData<BaseResponse>()

    fun ship(isFetch: Boolean, orderId: Int, delivercode: String, delivername: String): LiveData<BaseResponse> {
        if (isFetch) {
            fetchShip(orderId, delivercode, delivername)
        }
        return dataShip
    }

    private fun fetchShip(orderId: Int, delivercode: String, delivername: String) {
        // A null service instance skips the call silently.
        val call = MyOrderService.getInstance()?.sendProduct(orderId, delivercode, delivername)
        call?.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                // Any non-null body is published, including one reporting failure; observers must
                // inspect it.
                if (response == null || response.body() == null) {
                    return
                }
                dataShip.value = response.body()
            }

            // Failures are swallowed, and dataShip keeps its last value.
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }

        })
    }
}
