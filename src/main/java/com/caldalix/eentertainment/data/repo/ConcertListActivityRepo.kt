/*
 * Loads one page of the product list and publishes the raw response through a single LiveData;
 * getConcert with isFetch true starts a request, and either way returns the same LiveData
 * instance.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConcertListActivityRepo {

  private val dataConcert = MutableLiveData<GetProductsListResponse>()

  fun getConcert(isFetch:Boolean, page: Int, pageSize: Int): LiveData<GetProductsListResponse>{
    if(isFetch){
      fetchConcert(page,pageSize)
    }
    return dataConcert
  }

  private fun fetchConcert(page: Int, pageSize: Int) {
    // The first argument is fixed at 2 for every page; a failed call or a response without a body
    // publishes nothing.
    MyProductsService.instance?.getProductsList(2,page, pageSize)?.enqueue(object : Callback<GetProductsListResponse>{
      override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {}

      override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
        response?.body()?.let {
          dataConcert.value = it
        }
      }

    })
  }

}
