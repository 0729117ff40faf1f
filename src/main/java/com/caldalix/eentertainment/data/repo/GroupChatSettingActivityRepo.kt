/*
 * Sends group chat setting changes to a remote service and reports the outcomes through two
 * LiveData streams, one per action. Each public method can enqueue a Retrofit call and returns its
 * stream at once; the result arrives later on the main thread, where Retrofit runs its callbacks.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyXiaomiService
import com.caldalix.eentertainment.data.net.UpdTopicNameResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupChatSettingActivityRepo {

    private val dataEditGroupName = MutableLiveData<String>()

    /**
     * The stream carries the name returned by the server rather than the topicName argument, and
     * only after a response whose success flag is true.
     */
    fun editGroupName(isFetch: Boolean, userId: Int, topicId: Long, topicName: String) : LiveData<String> {
        if (isFetch) {
            fetchEditGroupName(userId, topicId, topicName)
        }
        return dataEditGroupName
    }

    private fun fetchEditGroupName(userId: Int, topicId: Long, topicName: String) {
        MyXiaomiService.getInstance()?.updTopicName(userId, topicId, topicName)?.enqueue(object : Callback<UpdTopicNameResponse> {
            override fun onResponse(call: Call<UpdTopicNameResponse>, response: Response<UpdTopicNameResponse>) {
                val body = response.body()
                if (body != null && body.success) {
                    dataEditGroupName.value = body.topicName
                }
            }

            override fun onFailure(call: Call<UpdTopicNameResponse>, t: Throwable) {
            }
        })
    }

    private val dataDismissGroup = MutableLiveData<BaseResponse>()

    /**
     * Returns the stream for the quitGroupForStation request; no value arrives when the service
     * instance is null or the call fails.
     */
    fun dismissGroup(isFetch: Boolean, userId: Int, topicId: Long) : LiveData<BaseResponse> {
        if (isFetch) {
            fetchDismissGroup(userId, topicId)
        }
        return dataDismissGroup
    }

    private fun fetchDismissGroup(userId: Int, topicId: Long) {
        MyXiaomiService.getInstance()?.quitGroupForStation(userId, topicId)?.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The body is set whether or not success is true, and Retrofit gives a null body
                // for a non-2xx HTTP response, so observers must handle null and check success
                // themselves.
                dataDismissGroup.value = response.body()
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
            }
        })
    }
}
