/*
 * Reads a user's coin balance and paged account log from the account service, each into its own
 * LiveData holder. Both getters start a request only when isFetch is true and return the same
 * holder every time, so observers receive the value once Retrofit's callback sets it. Failures,
 * null bodies or a null service instance leave the previous value in place.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetAccountLogForApiResponse
import com.caldalix.eentertainment.data.net.GetHitCoinResponse
import com.caldalix.eentertainment.data.net.MyAccountService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyCoinsActivityRepo {
    private val dataCoin = MutableLiveData<Int>()
    private val dataCoinRecord = MutableLiveData<GetAccountLogForApiResponse>()

    fun getCoin(isFetch: Boolean, userId: Int): LiveData<Int> {
        if (isFetch)
            fetchCoin(userId)
        return dataCoin
    }

    private fun fetchCoin(userId: Int) {
        MyAccountService.getInstance()?.getHitCoin(userId)?.enqueue(object : Callback<GetHitCoinResponse> {
            override fun onResponse(call: Call<GetHitCoinResponse>?, response: Response<GetHitCoinResponse>?) {
                response?.body()?.let {
                    if (it.success)
                        // The balance is published only when success is true. Otherwise dataCoin
                        // keeps its old value, which is null before the first successful fetch.
                        dataCoin.value = it.hitCoin
                }
            }

            override fun onFailure(call: Call<GetHitCoinResponse>?, t: Throwable?) {
            }
        })
    }

    /**
     * All five filters are passed to getAccountLogForApi in the same order. Each page replaces the
     * previously published record rather than adding to it.
     */
    fun getCoinRecord(isFetch: Boolean, userId: Int, type: Int, isIncome: Int, page: Int, pageSize: Int): LiveData<GetAccountLogForApiResponse> {
        if (isFetch)
            fetchCoinRecord(userId, type, isIncome, page, pageSize)
        return dataCoinRecord
    }

    private fun fetchCoinRecord(userId: Int, type: Int, isIncome: Int, page: Int, pageSize: Int) {
        MyAccountService.getInstance()?.getAccountLogForApi(userId, type, isIncome, page, pageSize)?.enqueue(object : Callback<GetAccountLogForApiResponse> {
            override fun onResponse(call: Call<GetAccountLogForApiResponse>?, response: Response<GetAccountLogForApiResponse>?) {
                response?.body()?.let {
                    dataCoinRecord.value = it
                }
            }

            override fun onFailure(call: Call<GetAccountLogForApiResponse>?, t: Throwable?) {
            }
        })
    }
}
