/*
 * Loads one page of the products list over Retrofit and exposes the raw response through one
 * LiveData, which every getFansAid call returns; it fetches only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FansAidListActivityRepo {
    //data
    private val dataFansAid = MutableLiveData<GetProductsListResponse>()

    fun getFansAid(isFetch : Boolean, page : Int, pageSize : Int) : LiveData<GetProductsListResponse>{
        if (isFetch){
            fetchFansAid(page,pageSize)
        }
        return dataFansAid
    }

    private fun fetchFansAid(page : Int, pageSize : Int){
        val myProductsService = MyProductsService.instance
        // The first argument is fixed at 3 for every request; only the page and page size come
        // from the caller.
        myProductsService?.getProductsList(3,page,pageSize)?.enqueue(object : Callback<GetProductsListResponse>{
            override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {

            }

            override fun onResponse(
                call: Call<GetProductsListResponse>?,
                response: Response<GetProductsListResponse>?
            ) {
                // Failures and empty bodies leave the last page in the LiveData.
                if (response != null) {
                    response.body()?.let {
                        dataFansAid.value = it
                    }
                }
            }

        })
    }
}
