/*
 * Fetches a page of topics for the given id through the same MyTopicsService call that
 * StarTopicFragmentRepo uses. It publishes the page in one LiveData, which getTopic returns
 * whether or not isFetch starts a request.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsResponse
import com.caldalix.eentertainment.data.net.MyTopicsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TraineeTopicFragmentRepo {
    private val dataTopic = MutableLiveData<GetStarOrtrinneTopicsResponse>()

    fun getTopic(isFetch: Boolean,userId : Int, page : Int, pageSize : Int,id : Int,order : Int): LiveData<GetStarOrtrinneTopicsResponse> {
        if (isFetch)
            fetchTopic(userId, page, pageSize, id, order)
        return dataTopic
    }

    private fun fetchTopic(userId : Int,page : Int,pageSize : Int,id : Int,order : Int){
        // The type argument is fixed at 2 here, so callers choose only the user, page, page size,
        // id and order.
        MyTopicsService.getInstance()?.getStarOrtrinneTopics(userId,page, pageSize,2,id,order)?.enqueue(object :
            Callback<GetStarOrtrinneTopicsResponse>{
            override fun onFailure(call: Call<GetStarOrtrinneTopicsResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<GetStarOrtrinneTopicsResponse>,
                response: Response<GetStarOrtrinneTopicsResponse>
            ) {
                // A null body is published as it is, which clears the page for observers.
                dataTopic.value = response.body()
            }

        })
    }
}
