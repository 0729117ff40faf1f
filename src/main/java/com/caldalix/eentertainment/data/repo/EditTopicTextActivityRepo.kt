/*
 * Submits a topic post through MyTopicsService and reports the outcome through one LiveData;
 * postTopic sends a new request each time isFetch is true and always returns the same LiveData,
 * which keeps the last result for new observers.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.MyTopicsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditTopicTextActivityRepo {

  private val dataPost = MutableLiveData<BaseResponse>()

  fun postTopic(isFetch: Boolean,
                starId: String,
                userId: Int,
                content: String,
                pictures: String,
                type: Int): LiveData<BaseResponse> {
    if (isFetch) {
      fetchPost(starId,userId,content,pictures,type)
    }
    return dataPost
  }

  private fun fetchPost(starId: String,
                        userId: Int,
                        content: String,
                        pictures: String,
                        type: Int) {
    // If the service instance is null nothing is sent and the LiveData is left unchanged.
    MyTopicsService.getInstance()?.addTopics(starId,userId,content,pictures,type)?.enqueue(object : Callback<BaseResponse>{
      override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
        dataPost.value = null
      }

      override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
        // The body is published whatever its outcome. A network failure publishes null,
        // so observers can tell the post did not go through.
        response?.body()?.let {
          // An HTTP error response carries no parsed body, so it publishes nothing and the
          // previous value stays.
          dataPost.value = it
        }
      }

    })
  }
}
