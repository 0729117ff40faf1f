/*
 * Loads two sets of ads into separate LiveData holders. getBanner queries with user, name, page
 * and size values, and getBanner2 makes a request with no parameters. Each getter starts its
 * request only when isFetch is true and always returns its own holder, which the callback fills
 * later. Failures and null bodies are dropped, so observers keep whatever value was there before.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.net.MyAdZoneService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Splash2ActivityRepo {

    private val dataBanner = MutableLiveData<GetAdsForAppResponse>()
    /**
     * Kept apart from dataBanner so the two requests cannot overwrite each other's results.
     */
    private val dataBanner2 = MutableLiveData<GetAdsForAppResponse>()

    fun getBanner(isFetch: Boolean, userId:Int, addName: Int, page: Int, pageSize: Int): LiveData<GetAdsForAppResponse> {
        if (isFetch) {
            fetchBanner(userId, addName, page, pageSize)
        }
        return dataBanner
    }

    private fun fetchBanner(userId:Int, addname: Int, page: Int, pageSize: Int) {
        // If getInstance returns null, no request is made and dataBanner stays unchanged.
        MyAdZoneService.getInstance()?.getAdsForApp(userId, addname, page, pageSize)?.enqueue(object : Callback<GetAdsForAppResponse?> {
            override fun onFailure(call: Call<GetAdsForAppResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetAdsForAppResponse?>?, response: Response<GetAdsForAppResponse?>?) {
                val body = response?.body() ?: return

                dataBanner.value = body
            }
        })
    }

    fun getBanner2(isFetch: Boolean): LiveData<GetAdsForAppResponse> {
        if (isFetch) {
            fetchBanner2()
        }
        return dataBanner2
    }

    private fun fetchBanner2() {
        MyAdZoneService.getInstance()?.getAppStatAd()?.enqueue(object : Callback<GetAdsForAppResponse?> {
            override fun onFailure(call: Call<GetAdsForAppResponse?>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetAdsForAppResponse?>?, response: Response<GetAdsForAppResponse?>?) {
                val body = response?.body() ?: return
                dataBanner2.value = body
            }

        })
    }
}
