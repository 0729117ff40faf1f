/*
 * Fetches a page of topics for the given type and id through MyTopicsService and publishes it in
 * one LiveData. getTopic sends a request only when isFetch is true and always returns that same
 * holder, so replies from several calls overwrite one another in the order they arrive.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsResponse
import com.caldalix.eentertainment.data.net.MyTopicsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarTopicFragmentRepo {
    private val dataTopic = MutableLiveData<GetStarOrtrinneTopicsResponse>()

    fun getTopic(isFetch: Boolean,userId : Int,page : Int,pageSize : Int,type : Int, id : Int,order : Int): LiveData<GetStarOrtrinneTopicsResponse>{
        if (isFetch)
            fetchTopic(userId, page, pageSize, type, id, order)
        return dataTopic
    }

    private fun fetchTopic(userId : Int,page : Int,pageSize : Int,type : Int, id : Int,order : Int){
        MyTopicsService.getInstance()?.getStarOrtrinneTopics(userId,page, pageSize,type,id,order)?.enqueue(object : Callback<GetStarOrtrinneTopicsResponse>{
            override fun onFailure(call: Call<GetStarOrtrinneTopicsResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<GetStarOrtrinneTopicsResponse>,
                response: Response<GetStarOrtrinneTopicsResponse>
            ) {
                // A null body from an error status is published as it is, which replaces the
                // previous page with null.
                dataTopic.value = response.body()
            }
        })
    }
}
