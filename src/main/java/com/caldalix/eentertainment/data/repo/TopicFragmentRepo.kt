/*
 * Backs a topic list with four independent LiveData holders: the topic page, the reply to adding a
 * like, the reply to removing one, and the reply to deleting a topic. Each public method pairs
 * with a private fetch method. It starts the asynchronous request only when isFetch is true and
 * returns its holder in every case, so observers attach once and then see each later reply.
 * Retrofit on Android delivers these callbacks on the main thread by default, which setValue
 * requires. How failures are handled differs from action to action.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetTopicsListResponse
import com.caldalix.eentertainment.data.net.MyLikeRecordService
import com.caldalix.eentertainment.data.net.MyTopicsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicFragmentRepo {
    /**
     * Each holder is shared by every call of its method, so overlapping requests overwrite each
     * other and the observer sees whichever reply arrives last.
     */
    private val dataTopic = MutableLiveData<GetTopicsListResponse>()
    private val dataLike = MutableLiveData<AddLikeRecordResponse>()
    private val dataDislike = MutableLiveData<DelLikeRecordResponse>()
    private val dataDelete = MutableLiveData<BaseResponse>()

    fun getTopic(isFetch: Boolean,userId : Int,page : Int,pageSize : Int,type : Int, currentUserId : Int,order : Int): LiveData<GetTopicsListResponse> {
        if (isFetch)
            fetchTopic(userId,page, pageSize, type, currentUserId, order)
        return dataTopic
    }

    private fun fetchTopic(userId : Int,page : Int,pageSize : Int,type : Int, currentUserId : Int,order : Int){
        MyTopicsService.getInstance()?.getTopicsList(userId,page, pageSize,type, currentUserId,order)?.enqueue(object : Callback<GetTopicsListResponse>{
            override fun onFailure(call: Call<GetTopicsListResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetTopicsListResponse>?,
                response: Response<GetTopicsListResponse>?
            ) {
                // A null body is skipped, so an error status keeps the page shown before.
                response?.body()?.let { dataTopic.value = it  }
            }

        })
    }

    fun like(isFetch: Boolean,sourceId : Int, userId : Int, source : Int): LiveData<AddLikeRecordResponse>{
        if (isFetch)
            fetchLike(sourceId,userId,source)
        return dataLike
    }

    private fun fetchLike(sourceId : Int, userId : Int, source : Int){
        MyLikeRecordService.getInstance()?.addLikeRecord(sourceId,userId,source)?.enqueue(object : Callback<AddLikeRecordResponse>{
            override fun onFailure(call: Call<AddLikeRecordResponse>?, t: Throwable?) {
                // Publishing null on failure keeps observers from taking an earlier successful
                // reply as the outcome of this call. An error status also ends as null, through
                // body().
                dataLike.value = null
            }

            override fun onResponse(
                call: Call<AddLikeRecordResponse>?,
                response: Response<AddLikeRecordResponse>?
            ) {
                dataLike.value = response?.body()
            }

        })
    }

    fun dislike(isFetch: Boolean,sourceId : Int, userId : Int, source : Int): LiveData<DelLikeRecordResponse>{
        if (isFetch)
            fetchDislike(sourceId, userId, source)
        return dataDislike
    }

    private fun fetchDislike(sourceId : Int, userId : Int, source : Int){
        // A failed unlike publishes null, so observers waiting for the reply hear of it.
        MyLikeRecordService.getInstance()?.delLikeRecord(sourceId,userId,source)?.enqueue(object : Callback<DelLikeRecordResponse>{
            override fun onFailure(call: Call<DelLikeRecordResponse>?, t: Throwable?) {
                dataDislike.value = null
            }

            override fun onResponse(
                call: Call<DelLikeRecordResponse>?,
                response: Response<DelLikeRecordResponse>?
            ) {
                dataDislike.value = response?.body()
            }

        })
    }

    fun deleteTopic(isFetch: Boolean, id : Int): LiveData<BaseResponse>{
        if (isFetch)
            fetchDelete(id)
        return dataDelete
    }

    private fun fetchDelete(id : Int){
        MyTopicsService.getInstance()?.deleteTopic(id)?.enqueue(object : Callback<BaseResponse>{
            // Unlike like and dislike, a network failure here publishes nothing. Observers hear
            // only of deletions that got an HTTP reply, and an error status gives them a null
            // body.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                dataDelete.value = response.body()
            }
        })
    }
}
