/*
 * Fetches a page of the trainee ranking for the given branchId through MyTraineeService and
 * publishes it in one LiveData. getTraineeList sends the request only when isFetch is true and
 * always returns the same holder.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetAppTraineeListResponse
import com.caldalix.eentertainment.data.net.MyTraineeService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TraineeRankingListActivityRepo {
    private val dataTraineeList = MutableLiveData<GetAppTraineeListResponse>()

    fun getTraineeList(isFetch: Boolean,page : Int, pageSize : Int, userId : Int, branchId : Int): LiveData<GetAppTraineeListResponse> {
        if (isFetch)
            fetchTraineeList(page, pageSize, userId, branchId)
        return dataTraineeList
    }

    private fun fetchTraineeList(page : Int, pageSize : Int, userId : Int, branchId : Int){
        MyTraineeService.getInstance()?.getAppTraineeList(page, pageSize, userId, branchId)?.enqueue(object : Callback<GetAppTraineeListResponse>{
            override fun onFailure(call: Call<GetAppTraineeListResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<GetAppTraineeListResponse>?, response: Response<GetAppTraineeListResponse>?) {
                // A null body from an error status is ignored, and onFailure does nothing, so in
                // both cases observers keep the last page.
                response?.body()?.let { dataTraineeList.value = it }
            }

        })
    }
}
