/*
 * Loads one page of a user's home page news from the user homepage service and publishes it
 * through one LiveData, which getNews returns on every call. The content type, page and page size
 * go straight into the request, and a fetch starts only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetUserHomePageNewsResponse
import com.caldalix.eentertainment.data.net.MyUserHomepageService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FanVideoFragmentRepo {

    //data
    private val dataNews = MutableLiveData<GetUserHomePageNewsResponse>()

    fun getNews(isFetch: Boolean, userId: Int, currentUserId: Int,contentType : Int, page : Int, pageSize : Int) : LiveData<GetUserHomePageNewsResponse>{
        if (isFetch){
            fetchNews(userId, currentUserId, contentType,page,pageSize)
        }
        return dataNews
    }

    private fun fetchNews(userId : Int, currentUserId : Int, contentType : Int, page : Int, pageSize : Int){
        val service = MyUserHomepageService.instance
        service?.getUserHomePageNews(userId, currentUserId, contentType,page,pageSize)?.enqueue(object : Callback<GetUserHomePageNewsResponse>{
            override fun onFailure(call: Call<GetUserHomePageNewsResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetUserHomePageNewsResponse>?,
                response: Response<GetUserHomePageNewsResponse>?
            ) {
                // A failed call or an empty body leaves the last loaded page in place, so a page
                // with no body does not clear earlier news.
                response?.body()?.let {
                    dataNews.value = it
                }
            }

        })

    }

}
