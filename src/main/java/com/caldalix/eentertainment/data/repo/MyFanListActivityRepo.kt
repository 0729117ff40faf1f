/*
 * Fetches one page of a user's fans through MyFanService and publishes the parsed response in a
 * single LiveData that callers observe. getMyFanList returns the same holder on every call. When
 * isFetch is true, it also starts an asynchronous Retrofit request, and that request's callback
 * later overwrites the value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetUserFanResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFanListActivityRepo {
    private val dataMyFanList = MutableLiveData<GetUserFanResponse>()

    fun getMyFanList(isFetch:Boolean,userId:Int, page:Int, pageSize:Int):LiveData<GetUserFanResponse>{
        if (isFetch){
            fetchMyFanList(userId, page, pageSize)
        }
        return dataMyFanList
    }

    private fun fetchMyFanList(userId:Int, page:Int, pageSize:Int) {
        MyFanService.getInstance()?.let {
            val call = it.getUserFan(userId, page, pageSize)
            call?.let {
                using ->
                using.enqueue(object :Callback<GetUserFanResponse>{
                    override fun onResponse(call: Call<GetUserFanResponse>, response: Response<GetUserFanResponse>) {
                        // A non-2xx reply or an unparsable body makes body() return null, so
                        // observers can receive null here.
                        dataMyFanList.value = response.body()
                    }
                    override fun onFailure(call: Call<GetUserFanResponse>, t: Throwable) {

                    }
                })
            }
        }
    }
}
