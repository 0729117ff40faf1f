/*
 * Submits a new product with a single request and reports the outcome through one lazily created
 * LiveData. submit starts the request only when isFetch is true and always returns the same
 * LiveData, so a caller can reattach without resubmitting. Retrofit callbacks set the value, and a
 * network failure publishes null.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddProductActivityRepo {
    /**
     * Shared by every submit call on this instance, so a later submission overwrites the result of
     * an earlier one.
     */
    private val dataSubmit by lazy { MutableLiveData<BaseResponse>() }

    fun submit(isFetch: Boolean, userId: Int, picUrl: String, name: String, type: Int,
               weight: Double, productPrice: Double, productIntroduction: String,
               contentImges: String, detail: String, saleEndTime: String,
               saleStartTime: String): LiveData<BaseResponse> {
        // With isFetch false, the last published result, or nothing, is returned without sending
        // anything.
        if (isFetch)
            fetchSubmit(userId, picUrl, name, type, weight, productPrice, productIntroduction, contentImges, detail, saleEndTime, saleStartTime)
        return dataSubmit
    }

    private fun fetchSubmit(userId: Int, picUrl: String, name: String, type: Int,
                            weight: Double, productPrice: Double, productIntroduction: String,
                            contentImges: String, detail: String, saleEndTime: String,
                            saleStartTime: String) {
        // The eleven arguments are passed by position and must stay in the order that addProduct
        // declares them.
        MyMineService.getInstance()?.addProduct(userId, picUrl, name, type, weight, productPrice,
                productIntroduction, contentImges, detail, saleEndTime, saleStartTime)?.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                // A reply with no body, such as an error status, publishes nothing, so only
                // network failures reach observers as null.
                response?.body()?.let {
                    dataSubmit.value = it
                }
            }

            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                // Observers must accept null and read it as a failed submission.
                dataSubmit.value = null
            }
        })
    }
}
