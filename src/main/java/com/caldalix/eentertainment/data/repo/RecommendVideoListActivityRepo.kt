/*
 * Exposes one LiveData of content-list responses: getVideo returns it at once and, when isFetch is
 * true, first starts an asynchronous request whose response body is later set on that same
 * LiveData.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecommendVideoListActivityRepo {

    private val dataVideo = MutableLiveData<GetCommoncontentListResponse>()

    fun getVideo(isFetch: Boolean, page: Int, pageSize: Int, userId: Int): LiveData<GetCommoncontentListResponse> {
        if (isFetch) {
            fetchVideo(page, pageSize, userId)
        }
        return dataVideo
    }

    private fun fetchVideo(page: Int, pageSize: Int, userId: Int) {
        MyNewsService.getInstance()?.getCommoncontentList(2, page, pageSize, userId)?.
                enqueue(object : Callback<GetCommoncontentListResponse> {

                    override fun onResponse(call: Call<GetCommoncontentListResponse>,
                                            response: Response<GetCommoncontentListResponse>) {
                        // Retrofit runs this callback on the Android main thread, as setValue
                        // requires. body() is null for a non-2xx status, so observers then receive
                        // null.
                        dataVideo.value = response.body()
                    }

                    override fun onFailure(call: Call<GetCommoncontentListResponse>, t: Throwable) {}
                })
    }
}
