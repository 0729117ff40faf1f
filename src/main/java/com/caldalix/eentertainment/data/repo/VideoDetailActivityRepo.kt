/*
 * Tracks three server interactions for a video detail screen (joining a chat group, reading a
 * video's like count and adding a like), each exposed through its own LiveData. Every public
 * method starts an asynchronous Retrofit call only when isFetch is true. It always returns the
 * same LiveData instance, so an observer attached once receives every later result. A callback
 * writes its LiveData only when a usable body arrives. Network failures are swallowed, so
 * observers simply see no new value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.AddVideoLikesResponse
import com.caldalix.eentertainment.data.net.GetVideoLikesResponse
import com.caldalix.eentertainment.data.net.JoinChatGroupResponse
import com.caldalix.eentertainment.data.net.MyNewsService
import com.caldalix.eentertainment.data.net.MyXiaomiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoDetailActivityRepo {
    private val dataJoinGroup = MutableLiveData<JoinChatGroupResponse>()
    /**
     * Holds the like count from the read request; it is separate from dataAddVideoLikes, so the
     * two results never overwrite each other.
     */
    private val dataLikeCount = MutableLiveData<Int>()
    private val dataAddVideoLikes = MutableLiveData<Int>()

    /**
     * With isFetch false, no request is sent, and the caller gets the existing LiveData holding
     * the last delivered response, or nothing if none arrived yet.
     */
    fun joinGroup(isFetch: Boolean, userId: Int, type: Int, contentId: Int, topicId: Long): LiveData<JoinChatGroupResponse> {
        if (isFetch) {
            fetchJoinGroup(userId, type, contentId, topicId)
        }
        return dataJoinGroup
    }

    private fun fetchJoinGroup(userId: Int, type: Int, contentId: Int, topicId: Long) {
        // If getInstance() returns null, the safe-call chain skips the request entirely, and
        // dataJoinGroup is never updated.
        MyXiaomiService.getInstance()?.joinChatGroup(
                userId,
                type,
                contentId,
                topicId)?.enqueue(object : Callback<JoinChatGroupResponse> {

            // Failures are ignored, so the previous join result, if any, stays visible to
            // observers.
            override fun onFailure(call: Call<JoinChatGroupResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<JoinChatGroupResponse>, response: Response<JoinChatGroupResponse>) {
                // A null body leaves the LiveData untouched; any non-null body is published as is.
                response.body()?.let { dataJoinGroup.value = it }
            }
        })
    }

    //获取点赞数量
    fun getLikeCount(isFetch: Boolean, contentId: Int): LiveData<Int> {
        if (isFetch) {
            fetchLikeCount(contentId)
        }
        return dataLikeCount
    }

    private fun fetchLikeCount(contentId: Int) {
        val call = MyNewsService.getInstance()?.getVideoLikes(contentId)
        call?.enqueue(object : Callback<GetVideoLikesResponse> {
            override fun onFailure(call: Call<GetVideoLikesResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<GetVideoLikesResponse>, response: Response<GetVideoLikesResponse>) {
                response.body()?.let {
                    // A response whose success flag is false is dropped like a failure, so the
                    // count shown stays at its last good value.
                    if (it.success) {
                        dataLikeCount.value = it.likes
                    }
                }
            }

        })
    }

    //增加点赞数量
    fun addVideoLikes(isFetch: Boolean, contentId: Int): LiveData<Int> {
        if (isFetch) {
            fetchAddVideoLikes(contentId)
        }
        return dataAddVideoLikes
    }

    private fun fetchAddVideoLikes(contentId: Int) {
        val call = MyNewsService.getInstance()?.addVideoLikes(contentId)
        call?.enqueue(object :Callback<AddVideoLikesResponse>{
            override fun onFailure(call: Call<AddVideoLikesResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<AddVideoLikesResponse>, response: Response<AddVideoLikesResponse>) {
                response.body()?.let {
                    if (it.success) {
                        // Stores the likes value the server returns after the add, rather than
                        // incrementing the locally held count.
                        dataAddVideoLikes.value = it.likes
                    }
                }
            }

        })
    }

}
