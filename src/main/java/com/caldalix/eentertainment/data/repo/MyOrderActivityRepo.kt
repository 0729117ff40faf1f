/*
 * Confirms receipt of an order through MyOrderService and reports the server's BaseResponse
 * through LiveData. orderReceived returns the shared holder and, when isFetch is true, enqueues
 * the confirmReceipt call; the result arrives later in the callback.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyOrderActivityRepo {
    /**
     * Holds only the latest confirmation, so the result for a second order replaces the result for
     * the first.
     */
    private val dataOrderReceived = MutableLiveData<BaseResponse>()

    fun orderReceived(isFetch:Boolean, orderId:Int):LiveData<BaseResponse>{
        if (isFetch){
            fetchOrderReceived(orderId)
        }
        return dataOrderReceived
    }

    private fun fetchOrderReceived(orderId:Int) {
        MyOrderService.getInstance()?.let {
            val call = it.confirmReceipt(orderId)
            call?.let {
                using ->
                using.enqueue(object :Callback<BaseResponse>{
                    override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                        response?.let {
                            // Returns early when there is no parsed body, so observers keep the
                            // previous value rather than receiving null.
                            val body = it.body() ?: return
                            dataOrderReceived.value = body
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

                    }
                })
            }
        }
    }
}
