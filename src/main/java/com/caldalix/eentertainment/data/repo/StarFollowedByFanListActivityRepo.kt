/*
 * Loads one page of the stars a user follows into a single LiveData holder. The request starts
 * only when isFetch is true, and the same holder is always returned. A failed request leaves the
 * last value in place, while a non-2xx response publishes null because the body is written
 * unchecked.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetFollowStarsResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarFollowedByFanListActivityRepo {

    /**
     * Each new page replaces the previous one.
     */
    private val dataStar = MutableLiveData<GetFollowStarsResponse>()

    fun getStar(isFetch: Boolean, userId: Int, page: Int, pageSize: Int): LiveData<GetFollowStarsResponse> {
        if (isFetch) {
            fetchStar(userId, page, pageSize)
        }
        return dataStar
    }

    private fun fetchStar(userId: Int, page: Int, pageSize: Int) {
        MyFanService.getInstance()?.getFollowStars(userId, page, pageSize, "")?.enqueue(object : Callback<GetFollowStarsResponse?> {
            override fun onFailure(call: Call<GetFollowStarsResponse?>, t: Throwable) {

            }

            override fun onResponse(call: Call<GetFollowStarsResponse?>, response: Response<GetFollowStarsResponse?>) {
                dataStar.value = response.body()
            }
        })
    }
}
