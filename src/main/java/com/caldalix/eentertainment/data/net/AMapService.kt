/*
 * Declares a Retrofit call to the AMap "regeo" reverse-geocoding endpoint. Only location must be
 * given; output, key and extensions use their defaults when a Kotlin caller leaves them out.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

// 地理位置编码
interface AMapService {
    @GET("regeo")
    fun regeo(
        @Query("location") location: String,
        @Query("output") output: String = "JSON",
        @Query("key") key: String = "YOUR_AMAP_KEY",
        @Query("extensions") extensions: String = "all"
    ): Call<RegeoResponse>
}
