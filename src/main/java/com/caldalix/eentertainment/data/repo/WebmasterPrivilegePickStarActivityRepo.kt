/*
 * Submits an application tying a user to a star, sending a real name, ID number, front and back
 * photo values, a portrait value and a phone number. It publishes the server's BaseResponse
 * through one LiveData. submit() forwards every argument unchanged, in the same order, to the
 * service call only when isFetch is true. It always returns the same instance.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebmasterPrivilegePickStarActivityRepo {
    private val dataSubmit = MutableLiveData<BaseResponse>()

    fun submit(isFetch: Boolean, userId: Int, starId: Int, realName: String, IdCartNum: String, facadePhoto: String, backPhoto: String, portrait: String, phoneNum: String): LiveData<BaseResponse> {
        if (isFetch) {
            fetchSubmit(userId, starId, realName, IdCartNum, facadePhoto, backPhoto, portrait, phoneNum)
        }
        return dataSubmit
    }

    private fun fetchSubmit(userId: Int, starId: Int, realName: String, IdCartNum: String, facadePhoto: String, backPhoto: String, portrait: String, phoneNum: String) {
        // The service method receives the eight values in exactly this order, so reordering
        // parameters here would send mismatched fields.
        val call = MyMineService.getInstance()?.webmasterapplication(userId, starId, realName, IdCartNum, facadePhoto, backPhoto, portrait, phoneNum)
        call?.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                // Only a missing response or body is filtered out; a body reporting failure still
                // reaches observers.
                if (response == null || response.body() == null) {
                    return
                }
                dataSubmit.value = response.body()
            }

            // Network failures leave dataSubmit unchanged.
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {

            }
        })
    }
}
