/*
 * Fetches a page of star aid data for one star over Retrofit and exposes the raw response through
 * one LiveData, which every call of getFan returns.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarAidResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FanAidListActivityRepo {
    //data
    private val dataFan = MutableLiveData<GetStarAidResponse>()

    fun getFan(isFetch : Boolean, starId : Int, page : Int, pageSize : Int) : LiveData<GetStarAidResponse>{
        if (isFetch){
            fetchFan(starId,page,pageSize)
        }
        return dataFan
    }


    /**
     * If the service instance is null, the safe calls skip the request and the LiveData keeps its
     * old value.
     */
    private fun fetchFan(starId : Int, page : Int, pageSize : Int){
        val myProductsService = MyProductsService.instance

        myProductsService?.getStarAid(starId = starId,page = page, pageSize = pageSize)?.enqueue(object : Callback<GetStarAidResponse>{
            override fun onFailure(call: Call<GetStarAidResponse>, t: Throwable) {
                // A failed request clears the value to null, so observers must handle a null
                // response.
                dataFan.value = null
            }

            override fun onResponse(
                call: Call<GetStarAidResponse>,
                response: Response<GetStarAidResponse>
            ) {
                dataFan.value = response.body()
            }

        })
    }
}
