/*
 * Loads one page of the accounts a user follows through MyFanService.getMyAttention and exposes
 * the result as LiveData. getMyFollowList returns the same holder on every call and starts a new
 * network request only when isFetch is true. Observers see the result once Retrofit's callback
 * sets the value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetMyAttentionResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFollowListActivityRepo {
    private val dataMyFollowList = MutableLiveData<GetMyAttentionResponse>()

    fun getMyFollowList(isFetch:Boolean, userId:Int, page:Int, pageSize:Int):LiveData<GetMyAttentionResponse>{
        if (isFetch){
            fetchMyFollowList(userId, page, pageSize)
        }
        return dataMyFollowList
    }

    private fun fetchMyFollowList(userId:Int, page:Int, pageSize:Int) {
        MyFanService.getInstance()?.let {
            val call = it.getMyAttention(userId, page, pageSize)
            call?.let {
                using ->
                using.enqueue(object :Callback<GetMyAttentionResponse>{
                    override fun onResponse(call: Call<GetMyAttentionResponse>, response: Response<GetMyAttentionResponse>) {
                        // Null is stored when the response has no parsed body, for example on an
                        // HTTP error status.
                        dataMyFollowList.value = response.body()
                    }

                    override fun onFailure(call: Call<GetMyAttentionResponse>, t: Throwable) {

                    }
                })
            }
        }
    }
}
