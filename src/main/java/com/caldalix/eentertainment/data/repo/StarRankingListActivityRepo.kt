/*
 * Fetches a page of the star ranking through MyFanService and publishes it in one LiveData that
 * lasts as long as the repo. getStar sends the request only when isFetch is true and returns that
 * same holder either way.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarTopNumResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarRankingListActivityRepo{
    private val dataStar = MutableLiveData<GetStarTopNumResponse>()

    fun getStar(isFetch: Boolean,userId : Int, page : Int, pageSize : Int): LiveData<GetStarTopNumResponse> {
        if (isFetch)
            fetchStar(userId,page,pageSize)
        return dataStar
    }

    private fun fetchStar(userId : Int, page : Int, pageSize : Int){
        MyFanService.getInstance()?.getStarTopNum(userId,page,pageSize)?.enqueue(object:Callback<GetStarTopNumResponse>{
            override fun onFailure(call: Call<GetStarTopNumResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<GetStarTopNumResponse>, response: Response<GetStarTopNumResponse>) {
                // An error status gives a null body, which observers receive as null. A network
                // failure changes nothing.
                dataStar.value=response.body()
            }

        })
    }
}
