/*
 * Loads two paged fan coin rankings, one for a star and one for a trainee, each through its own
 * Retrofit service and its own LiveData. Both getters take the same user, star, page and page size
 * arguments and return a LiveData that stays the same across calls. They issue a request only when
 * isFetch is true, and results arrive later on the callback.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.FansCoinsRankResponse
import com.caldalix.eentertainment.data.net.MyFanService
import com.caldalix.eentertainment.data.net.MyTraineeService
import com.caldalix.eentertainment.data.net.TraineeFansCoinsRankResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FanRankingListActivityRepo {

    //data
    private val dataFanRanking = MutableLiveData<FansCoinsRankResponse>()
    private val dataTraineeFanRanking = MutableLiveData<TraineeFansCoinsRankResponse>()

    //fanList
    fun getFanRanking(isFetch : Boolean, userId : Int, starId : Int, page : Int, pageSize : Int) : LiveData<FansCoinsRankResponse>{
        if (isFetch){
            fetchFanRanking(userId,starId,page,pageSize)
        }
        return dataFanRanking
    }

    private fun fetchFanRanking(userId : Int, starId : Int, page : Int, pageSize : Int){
        val fanService = MyFanService.getInstance()

        fanService?.fansCoinsRank(userId,starId,page,pageSize)?.enqueue(object : Callback<FansCoinsRankResponse>{
            override fun onResponse(
                call: Call<FansCoinsRankResponse>?,
                response: Response<FansCoinsRankResponse>?
            ) {
                // Only a non-null body replaces the value; a null response or body, and any
                // failure, leave the previous ranking in place.
                response?.body()?.let {
                    dataFanRanking.value = it
                }
            }

            override fun onFailure(call: Call<FansCoinsRankResponse>?, t: Throwable?) {
            }

        })
    }

    //traineeFanList
    fun getTraineeFanRanking(isFetch: Boolean, userId: Int, starId: Int, page: Int, pageSize: Int) : LiveData<TraineeFansCoinsRankResponse>{
        // Passing false just returns the current LiveData, so an observer can reattach without
        // another request.
        if (isFetch){
            fetchTraineeFanRanking(userId,starId,page,pageSize)
        }
        return dataTraineeFanRanking
    }

    private fun fetchTraineeFanRanking(userId : Int, starId : Int, page : Int, pageSize : Int){
        val traineeService = MyTraineeService.getInstance()

        traineeService?.traineeFansCoinsRank(userId,starId,page,pageSize)?.enqueue(object : Callback<TraineeFansCoinsRankResponse>{
            override fun onFailure(call: Call<TraineeFansCoinsRankResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<TraineeFansCoinsRankResponse>,
                response: Response<TraineeFansCoinsRankResponse>
            ) {
               // Unlike the star ranking, a response with no body sets the value to null, while
               // failures still leave it untouched.
               dataTraineeFanRanking.value = response.body()
            }

        })
    }
}
