/*
 * Loads a star's profile by id and publishes only the data part of a successful response. getInfo
 * starts the request when isFetch is true and returns the same holder either way. Failures, null
 * bodies and responses whose success flag is false all leave the previous value in place.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarInfoModel
import com.caldalix.eentertainment.data.net.GetStarInfoResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarInfoActivityRepo {

    private val dataInfo = MutableLiveData<GetStarInfoModel>()

    fun getInfo(isFetch: Boolean, id: Int):LiveData<GetStarInfoModel> {
        if (isFetch) {
            fetchInfo(id)
        }
        return dataInfo
    }

    private fun fetchInfo(id: Int) {
        MyFanService.getInstance()?.getStarInfo(id)?.enqueue(object : Callback<GetStarInfoResponse?> {
            override fun onFailure(call: Call<GetStarInfoResponse?>, t: Throwable) {

            }

            override fun onResponse(call: Call<GetStarInfoResponse?>, response: Response<GetStarInfoResponse?>) {
                val body = response.body() ?: return
                // Observers cannot tell a refused request from one still pending, since neither
                // changes the holder.
                if (body.success) {
                    dataInfo.value = body.data
                }
            }

        })
    }
}
