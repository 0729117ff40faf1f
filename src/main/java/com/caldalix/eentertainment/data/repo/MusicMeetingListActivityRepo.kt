/*
 * Fetches one page of the products list and exposes it through LiveData. getMusicMeeting starts
 * the request only when isFetch is true, and it always returns the same holder.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.net.MyProductsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MusicMeetingListActivityRepo {
    private val dataMusicMeeting = MutableLiveData<GetProductsListResponse>()

    fun getMusicMeeting(isFetch: Boolean,page: Int,pageSize: Int): LiveData<GetProductsListResponse> {
        if (isFetch)
            fetchMusicMeeting(page, pageSize)
        return dataMusicMeeting
    }

    private fun fetchMusicMeeting(page: Int,pageSize: Int) {
        // The first argument is always 4; only page and pageSize vary. Each page replaces the
        // previous value rather than being appended. A null service, a null body or a failure
        // leaves the value unchanged.
        MyProductsService.instance?.getProductsList(4, page, pageSize)?.enqueue(object :Callback<GetProductsListResponse>{
            override fun onResponse(call: Call<GetProductsListResponse>?, response: Response<GetProductsListResponse>?) {
                response?.body()?.let {
                    dataMusicMeeting.value = it
                }
            }

            override fun onFailure(call: Call<GetProductsListResponse>?, t: Throwable?) {
            }
        })
    }
}
