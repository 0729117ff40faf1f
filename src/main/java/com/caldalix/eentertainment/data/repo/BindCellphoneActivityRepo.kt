/*
 * Sends a request to bind a phone number, given a user id, the number and a code, and exposes the
 * server's BaseResponse through one LiveData for the caller to observe.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindCellphoneActivityRepo {
    private val dataBind = MutableLiveData<BaseResponse>()
    /**
     * The holder is shared across calls. With isFetch false only the last response is returned.
     */
    fun bind(isFetch: Boolean, userId: Int, telenumber: String, code: String): LiveData<BaseResponse> {
        if (isFetch) {
            fetchBind(userId, telenumber, code)
        }
        return dataBind
    }

    private fun fetchBind(userId: Int, telenumber: String, code: String) {
        MyMineService.getInstance()?.bindingPhoneNum(userId, telenumber, code)
                ?.enqueue(object : Callback<BaseResponse?> {
                    override fun onResponse(call: Call<BaseResponse?>?, response: Response<BaseResponse?>?) {
                        // A null body is ignored, but any non-null body is posted whatever its
                        // contents, so observers must read the outcome from its fields. A network
                        // failure produces no emission.
                        response?.body()?.apply {
                            dataBind.value = this
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>?, t: Throwable?) {

                    }

                })
    }
}
