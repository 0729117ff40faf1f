/*
 * Holds two LiveData sources for a user detail screen: the user's home page info loaded over
 * Retrofit, and a list of stars. Each getter returns the same LiveData object and starts a fetch
 * only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.net.GetUserInfoHomePageResponse
import com.caldalix.eentertainment.data.net.MyUserHomepageService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FanDetailActivityRepo {
    //data
    private val dataFanDetail = MutableLiveData<GetUserInfoHomePageResponse>()
    private val dataStars = MutableLiveData<List<Star>>()

    fun getFanDetail(isFetch : Boolean, userId : Int, currentUserId : Int) : LiveData<GetUserInfoHomePageResponse>{
        if (isFetch){
            fetchFanDetail(userId, currentUserId)
        }
        return dataFanDetail
    }

    private fun fetchFanDetail(userId : Int, currentUserId : Int){
        val myService = MyUserHomepageService.instance

        myService?.getUserInfoHomePage(userId = userId,currentUserId = currentUserId)?.enqueue(object : Callback<GetUserInfoHomePageResponse>{
            // Failures are ignored, so observers keep the previous value.
            override fun onFailure(call: Call<GetUserInfoHomePageResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetUserInfoHomePageResponse>?,
                response: Response<GetUserInfoHomePageResponse>?
            ) {
                // A null response or body leaves the value unchanged instead of clearing it.
                response?.body()?.let {
                    dataFanDetail.value = it
                }
            }

        })

    }

    fun getStars(isFetch: Boolean): LiveData<List<Star>> {
        if (isFetch){
            fetchStars()
        }
        return dataStars
    }

    private fun fetchStars(){
        // No request is made here; the list is set at once to a single placeholder star, so
        // observers get it during this call.
        dataStars.value = listOf(Star(0,"",false,"",false))
    }
}
