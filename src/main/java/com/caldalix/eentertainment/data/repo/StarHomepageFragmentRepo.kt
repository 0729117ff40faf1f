/*
 * Loads star news into one LiveData holder. getNews forwards its six filter and paging arguments,
 * in the same order, to getStarNews and returns the holder whether or not it fetched. The callback
 * writes only non-null bodies and ignores failures, so observers keep the last page received.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.net.MyFanService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarHomepageFragmentRepo {

    private val dataNews = MutableLiveData<GetStarNewsResponse>()

    /**
     * No value is checked here; each argument goes to the service unchanged.
     */
    fun getNews(isFetch: Boolean,starId: Int, contentType: Int, page: Int, pageSize: Int, userId: Int, type: Int): LiveData<GetStarNewsResponse> {
        if (isFetch) {
            fetchNews(starId, contentType, page, pageSize, userId, type)
        }
        return dataNews
    }

    private fun fetchNews(starId: Int, contentType: Int, page: Int, pageSize: Int, userId: Int, type: Int) {
        MyFanService.getInstance()?.getStarNews(starId, contentType, page, pageSize, userId, type)?.enqueue(object : Callback<GetStarNewsResponse?> {
            override fun onFailure(call: Call<GetStarNewsResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetStarNewsResponse?>?, response: Response<GetStarNewsResponse?>?) {
                val body = response?.body() ?: return
                dataNews.value = body
            }

        })
    }
}
