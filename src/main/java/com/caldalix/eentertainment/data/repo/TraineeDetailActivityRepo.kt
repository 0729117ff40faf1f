/*
 * Serves a trainee detail screen through MyTraineeService. It loads the trainee's info, sends
 * coins to a star, and reads the same info endpoint a second time to keep only its model part.
 * Each public method starts its request only when isFetch is true and returns its own LiveData,
 * which the callback fills. The detail holder and the fan holder are separate, so a reply to one
 * request never updates the other.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetTraineeInfoModel
import com.caldalix.eentertainment.data.net.GetTraineeInfoResponse
import com.caldalix.eentertainment.data.net.MyTraineeService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TraineeDetailActivityRepo {
    private val dataTraineeDetail = MutableLiveData<GetTraineeInfoResponse>()
    private val dataDonate = MutableLiveData<BaseResponse>()
    /**
     * Holds only the model inside a successful info reply, not the whole response.
     */
    private val dataFan = MutableLiveData<GetTraineeInfoModel>()

    fun getTraineeDetail(isFetch: Boolean,userId : Int, traineeId : Int): LiveData<GetTraineeInfoResponse> {
        if (isFetch)
            fetchTraineeDetail(userId, traineeId)
        return dataTraineeDetail
    }

    private fun fetchTraineeDetail(userId : Int, traineeId : Int){
        MyTraineeService.getInstance()?.getTraineeInfo(userId, traineeId)?.enqueue(object : Callback<GetTraineeInfoResponse>{
            override fun onFailure(call: Call<GetTraineeInfoResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetTraineeInfoResponse>?,
                response: Response<GetTraineeInfoResponse>?
            ) {
                response?.body()?.let { dataTraineeDetail.value = it }
            }
        })
    }

    fun donate(isFetch: Boolean,userId : Int,starId : Int, coinCount : Int): LiveData<BaseResponse>{
        if(isFetch)
            fetchDonate(userId, starId, coinCount)
        return dataDonate
    }

    private fun fetchDonate(userId : Int,starId : Int, coinCount : Int){
        MyTraineeService.getInstance()?.takeCoinsToTrainee(userId, starId, coinCount)?.enqueue(object : Callback<BaseResponse>{
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                // Only a non-null body reaches observers. A failed or error-status donation
                // produces no update, so observers get no signal for it.
                response?.body()?.let { dataDonate.value = it }
            }

        })
    }

    fun getFan(isFetch: Boolean,userId : Int, traineeId : Int): LiveData<GetTraineeInfoModel> {
        if (isFetch)
            fetchFan(userId, traineeId)
        return dataFan
    }

    private fun fetchFan(userId : Int, traineeId : Int){
        MyTraineeService.getInstance()?.getTraineeInfo(userId, traineeId)?.enqueue(object : Callback<GetTraineeInfoResponse>{
            override fun onFailure(call: Call<GetTraineeInfoResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetTraineeInfoResponse>?,
                response: Response<GetTraineeInfoResponse>?
            ) {

                // Replies whose success flag is false are dropped, so dataFan changes only on
                // success. For example, a reply with success false leaves the earlier model in
                // place.
                response?.body()?.let { if (it.success)
                    dataFan.value = it.data }
            }
        })
    }
}
