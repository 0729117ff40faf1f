/*
 * Fetches one page of common content from the news service and exposes it through a single
 * LiveData that lasts as long as the repo. getNewActivity starts a request only when isFetch is
 * true, and it returns the same holder either way, so observers keep one subscription across pages
 * while each body that arrives replaces the last.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewActivityListActivityRepo {

    /**
     * Only the newest reply is kept, so loading page 2 replaces page 1 rather than adding to it.
     */
    private val dataNewActivity = MutableLiveData<GetCommoncontentListResponse>()

    fun getNewActivity(
        isFetch: Boolean,
        page: Int,
        pageSize: Int,
        userId: Int
    ): LiveData<GetCommoncontentListResponse> {
        if (isFetch) {
            fetchNewActivity(
                page,
                pageSize,
                userId
            )
        }
        return dataNewActivity
    }

    private fun fetchNewActivity(
        page: Int,
        pageSize: Int,
        userId: Int
    ) {

        MyNewsService.getInstance()?.getCommoncontentList(
            4,
            page,
            pageSize,
            userId
        )?.enqueue(object : Callback<GetCommoncontentListResponse> {
            // A failed request publishes nothing, so observers keep the last value.
            override fun onFailure(call: Call<GetCommoncontentListResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<GetCommoncontentListResponse>,
                response: Response<GetCommoncontentListResponse>
            ) {
                // Retrofit gives a null body for a non-2xx status, so this can publish null.
                dataNewActivity.value = response.body()
            }

        })
    }
}
