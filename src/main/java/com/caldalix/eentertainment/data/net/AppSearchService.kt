/*
 * Declares one Retrofit search call that takes keywords, a type and the user id. Retrofit
 * percent-encodes the keyWords text in the query.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AppSearchService {
    @GET("appSearcch/search")
    fun search(
            @Query("keyWords") keyWords: String,
            @Query("type") type: Int,
            @Query("userId") userId: Int
    ): Call<SearchResponse>
}
