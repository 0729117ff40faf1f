/*
 * Backs a star detail screen with four request-and-observe pairs: star data, a coin donation, full
 * star details and a check-in. Each public method optionally enqueues its Retrofit call and
 * returns a holder that lives as long as this repository, so repeated calls overwrite the value
 * existing observers see. Failed calls and null bodies leave the holder untouched. Only the fan
 * path also filters on the response's success flag.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetStarModel
import com.caldalix.eentertainment.data.net.GetStarResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarDetailActivityRepo {

    /**
     * Holds only the data part of a successful star response, while dataStarDetail holds the whole
     * response from the same endpoint.
     */
    private val dataFan = MutableLiveData<GetStarModel>()
    private val dataDonate = MutableLiveData<BaseResponse>()
    private val dataStarDetail = MutableLiveData<GetStarResponse>()
    private val dataSignIn = MutableLiveData<BaseResponse>()

    fun getFan(isFetch: Boolean, userId: Int, starId: Int): LiveData<GetStarModel> {
        if (isFetch) {
            fetchFan(userId, starId)
        }
        return dataFan
    }

    private fun fetchFan(userId: Int, starId: Int) {
        MyFanService.getInstance()?.getStar(userId, starId)?.enqueue(object : Callback<GetStarResponse?> {
            override fun onFailure(call: Call<GetStarResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetStarResponse?>?, response: Response<GetStarResponse?>?) {
                val body = response?.body() ?: return
                if (body.success) {
                    // An unsuccessful response is dropped, so observers of getFan never see
                    // failure information and keep the previous star data.
                    dataFan.value = body.data
                }
            }
        })
    }

    /**
     * Each call with isFetch true enqueues a separate takeCoinsToStar request; nothing here
     * suppresses a repeat while one is in flight.
     */
    fun donate(isFetch: Boolean, userId: Int, starId: Int, coinCount: Int): LiveData<BaseResponse> {
        if (isFetch) {
            fetchDonate(userId, starId, coinCount)
        }
        return dataDonate
    }

    private fun fetchDonate(userId: Int, starId: Int, coinCount: Int) {
        MyFanService.getInstance()?.takeCoinsToStar(userId, starId, coinCount)?.enqueue(object : Callback<BaseResponse?> {
            override fun onFailure(call: Call<BaseResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<BaseResponse?>?, response: Response<BaseResponse?>?) {
                val body = response?.body() ?: return
                // Stored regardless of its success flag, so observers must inspect the response
                // themselves.
                dataDonate.value = body
            }
        })
    }

    fun getStarDetail(isFetch: Boolean, userId: Int, starId: Int): LiveData<GetStarResponse> {
        if (isFetch) {
            fetchStarDetail(userId, starId)
        }
        return dataStarDetail
    }

    private fun fetchStarDetail(userId: Int, starId: Int) {
        // Same getStar call as fetchFan, so using both for one screen sends two identical
        // requests.
        MyFanService.getInstance()?.getStar(userId, starId)?.enqueue(object : Callback<GetStarResponse?> {
            override fun onFailure(call: Call<GetStarResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetStarResponse?>?, response: Response<GetStarResponse?>?) {
                val body = response?.body() ?: return
                dataStarDetail.value = body
            }
        })
    }

    fun signIn(isFetch: Boolean, userId: Int, starId: Int): LiveData<BaseResponse> {
        if (isFetch) {
            fetchSignIn(userId, starId)
        }
        return dataSignIn
    }

    private fun fetchSignIn(userId: Int, starId: Int) {
        MyFanService.getInstance()?.checkIn(userId, starId)?.enqueue(object : Callback<BaseResponse?> {
            override fun onFailure(call: Call<BaseResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<BaseResponse?>?, response: Response<BaseResponse?>?) {
                val body = response?.body() ?: return
                // Like the donation, the check-in result is published whether or not the server
                // reports success.
                dataSignIn.value = body
            }
        })
    }
}
