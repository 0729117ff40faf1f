/*
 * Loads a page of the star list into a single holder, keeping the whole response rather than just
 * its data. The request runs only when isFetch is true. Failures, null bodies and responses with
 * success false are dropped, so observers keep the prior page.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarListResponse
import com.caldalix.eentertainment.data.net.MyMineService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarListActivityRepo {

    private val dataStar = MutableLiveData<GetStarListResponse>()

    fun getStar(isFetch: Boolean,page: Int, pageSize: Int):LiveData<GetStarListResponse> {
        if (isFetch) {
            fetchStar(page, pageSize)
        }
        return dataStar
    }

    private fun fetchStar(page: Int, pageSize: Int) {
        MyMineService.getInstance()?.getStarList(page, pageSize)?.enqueue(object : Callback<GetStarListResponse?> {
            override fun onFailure(call: Call<GetStarListResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetStarListResponse?>?, response: Response<GetStarListResponse?>?) {
                val body = response?.body() ?: return
                // Because of this filter, observers only ever receive successful responses, and an
                // unsuccessful one looks the same as no reply.
                if (body.success) {
                    dataStar.value = body
                }
            }

        })
    }
}
