/*
 * Loads a page of products through MyProductsService.getProductsList and exposes the raw response
 * as LiveData. getNearbyProduct returns the same holder on every call and starts a request only
 * when isFetch is true. Each response replaces the previous page rather than being appended to it.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearbyProductListActivityRepo {
    private val dataNearbyProduct = MutableLiveData<GetProductsListResponse>()

    fun getNearbyProduct(isFetch:Boolean,page:Int,pageSize:Int):LiveData<GetProductsListResponse>{
        if (isFetch){
            fetchNearbyProduct(page, pageSize)
        }

        return dataNearbyProduct
    }

    private fun fetchNearbyProduct(page:Int, pageSize:Int) {
        MyProductsService.instance?.let {
            // The first argument is always the constant 1; only page and pageSize vary from call
            // to call.
            val call = it.getProductsList(1, page, pageSize)
            call?.let {
                using ->
                using.enqueue(object :Callback<GetProductsListResponse>{
                    override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
                        response?.let {
                            // A missing body returns early, keeping the last published page.
                            val body = it.body() ?: return
                            dataNearbyProduct.value = body
                        }
                    }

                    override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {

                    }
                })
            }
        }
    }


}
