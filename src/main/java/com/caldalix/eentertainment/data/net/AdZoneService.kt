/*
 * Declares Retrofit GET calls that fetch ads. Both calls decode into the same GetAdsForAppResponse
 * type.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AdZoneService {
    @GET("adZone/getAdsForApp")
    fun getAdsForApp(
            @Query("userId") userId: Int,
            @Query("addName") addName: Int,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Call<GetAdsForAppResponse>

    /**
     * Called from Kotlin without an argument, this sends adZone/getAppStatAd?source=1.
     */
    @GET("adZone/getAppStatAd")
    fun getAppStatAd(@Query("source") source: Int = 1): Call<GetAdsForAppResponse>
}
