/*
 * Sends one address record to the login service and reports the server's reply through a LiveData
 * that lasts as long as the repo. saveAddress enqueues the request only when isFetch is true, and
 * it returns the same holder either way, so a caller can fetch it again without sending anything.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyLoginService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewAddressActivityRepo {

    /**
     * Holds the latest save reply, and also null after a failed request, so observers must handle
     * null as well as real replies.
     */
    private val dataSaveAddress = MutableLiveData<BaseResponse>()

    fun saveAddress(
        isFetch: Boolean,
        id: Int,
        userId: Int,
        userName: String,
        receiver: String,
        phone: String,
        province: String,
        city: String,
        county: String,
        detailedAddress: String,
        isDefault: Int
    ): LiveData<BaseResponse> {
        // With isFetch false this only reads the last reply and does not contact the server.
        if (isFetch) {
            fetchSaveAddress(
                id,
                userId,
                userName,
                receiver,
                phone,
                province,
                city,
                county,
                detailedAddress,
                isDefault
            )
        }
        return dataSaveAddress
    }

    private fun fetchSaveAddress(
        id: Int,
        userId: Int,
        userName: String,
        receiver: String,
        phone: String,
        province: String,
        city: String,
        county: String,
        detailedAddress: String,
        isDefault: Int
    ) {
        // If the service instance is null, nothing is sent and the holder keeps its old value, so
        // observers get no signal at all.
        MyLoginService.instance?.addAddress(
            id, userId, userName, receiver, phone,
            province, city, county, detailedAddress, isDefault
        )?.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                dataSaveAddress.value = null
            }

            override fun onResponse(
                call: Call<BaseResponse>?,
                response: Response<BaseResponse>?
            ) {
                // A null body leaves the value unchanged; onFailure publishes null.
                response?.body()?.let {
                    dataSaveAddress.value = it
                }
            }
        })
    }

}
