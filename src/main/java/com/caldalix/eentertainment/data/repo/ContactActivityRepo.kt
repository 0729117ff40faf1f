/*
 * Fetches one content entry from MyNewsService for a user and publishes its content string through
 * a LiveData that getUrl returns on every call.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactActivityRepo {

  private val dataUrl = MutableLiveData<String>()

  fun getUrl(isFetch:Boolean,userId: Int): LiveData<String> {
    if(isFetch)
      fetchUrl(userId)
    return dataUrl
  }

  private fun fetchUrl(userId: Int) {
    // The first three arguments are fixed; only userId varies.
    MyNewsService.getInstance()?.getCommoncontentList(8,1,1,userId)?.enqueue(object : Callback<GetCommoncontentListResponse>{
      override fun onFailure(call: Call<GetCommoncontentListResponse>?, t: Throwable?) {}

      override fun onResponse(call: Call<GetCommoncontentListResponse>?, response: Response<GetCommoncontentListResponse>?) {
        response?.body()?.let {
          // The content is published only when the body reports success and its data list has a
          // non-null first element; an empty list, a null entry or a failed call keeps the last
          // value.
          if (it.success) {
            it.data?.let {
              if (it.isNotEmpty()) {
                it[0]?.let {
                  dataUrl.value = it.content
                }
              }
            }
          }
        }
      }

    })
  }
}
