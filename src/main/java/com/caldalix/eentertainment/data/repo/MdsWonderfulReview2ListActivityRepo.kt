/*
 * Fetches one page of common-content items from MyNewsService and exposes the response as
 * LiveData, passing 16 as the first argument along with page, pageSize and userId. getReview
 * returns the same MutableLiveData on every call and enqueues a request only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyNewsService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MdsWonderfulReview2ListActivityRepo {

    private val dataReview = MutableLiveData<GetCommoncontentListResponse>()

    fun getReview(isFetch: Boolean, page: Int, pageSize: Int, userId: Int): LiveData<GetCommoncontentListResponse> {
        if (isFetch) {
            fetchReview(page, pageSize, userId)
        }
        return dataReview
    }

    private fun fetchReview(page: Int, pageSize: Int, userId: Int) {
        MyNewsService.getInstance()?.getCommoncontentList(16, page, pageSize, userId)
                ?.enqueue(object : Callback<GetCommoncontentListResponse> {
                    override fun onResponse(call: Call<GetCommoncontentListResponse>, response: Response<GetCommoncontentListResponse>) {
                        // Unlike the other repositories, the body is assigned without a null
                        // check, so a non-success HTTP response publishes null.
                        dataReview.value = response.body()
                    }

                    override fun onFailure(call: Call<GetCommoncontentListResponse>, t: Throwable) {

                    }
                })
    }

}
