/*
 * Fetches a page of a user's account log through MyAccountService and publishes it in one
 * LiveData. getTransaction sends the request only when isFetch is true and returns the same holder
 * each time.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetAccountLogForApiResponse
import com.caldalix.eentertainment.data.net.MyAccountService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionListActivityRepo {
    private val dataTransaction = MutableLiveData<GetAccountLogForApiResponse>()

    fun getTransaction(isFetch: Boolean,userId: Int,page : Int, pageSize : Int): LiveData<GetAccountLogForApiResponse>{
        if (isFetch)
            fetchTransaction(userId,page,pageSize)
        return dataTransaction
    }

    private fun fetchTransaction(userId: Int,page : Int, pageSize : Int){
        // The second and third arguments are fixed at 3 and 1, so only the user and the paging
        // vary from call to call.
        MyAccountService.getInstance()?.getAccountLogForApi(userId, 3, 1, page,pageSize)?.enqueue(object:
            Callback<GetAccountLogForApiResponse>{
            override fun onFailure(call: Call<GetAccountLogForApiResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<GetAccountLogForApiResponse>, response: Response<GetAccountLogForApiResponse>) {
                // An error status publishes null here.
                dataTransaction.value = response.body()
            }

        })
    }
}
