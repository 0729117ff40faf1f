/*
 * Fetches logistics information for a shipping number and publishes it through one LiveData
 * holder. getShipping starts an asynchronous request only when isFetch is true and returns the
 * same holder either way. The Retrofit callback later writes the result into that holder, so
 * callers observe it rather than read a return value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetLogisticsInfoResponse
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShipDetailActivityRepo {

    private val dataShipping = MutableLiveData<GetLogisticsInfoResponse>()

    fun getShipping(isFetch: Boolean, number: String): LiveData<GetLogisticsInfoResponse> {
        if (isFetch) {
            fetchShipping(number)
        }
        return dataShipping
    }

    private fun fetchShipping(number: String) {
        MyOrderService.getInstance()?.getLogisticsInfo(number)?.enqueue(object : Callback<GetLogisticsInfoResponse?> {
            override fun onFailure(call: Call<GetLogisticsInfoResponse?>, t: Throwable) {
                dataShipping.value = null
            }

            override fun onResponse(call: Call<GetLogisticsInfoResponse?>, response: Response<GetLogisticsInfoResponse?>) {
                // Retrofit's body() is null for non-2xx responses, so observers can receive null
                // here as well as from onFailure.
                dataShipping.value = response.body()
            }
        })
    }
}
