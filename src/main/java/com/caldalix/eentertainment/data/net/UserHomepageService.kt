/*
 * Declares the Retrofit calls for a user's homepage: the profile info and a paged feed of that
 * user's content.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface UserHomepageService {
    /**
     * The server defines the contentType code that selects the kind of feed items. page and
     * pageSize pick the slice that is returned.
     */
    @GET("userHomepage/getUserHomePageNews")
    fun getUserHomePageNews(@Query("userId") userId: Int,
                            @Query("currentUserId") currentUserId: Int,
                            @Query("contentType") contentType: Int,
                            @Query("page") page: Int,
                            @Query("pageSize") pageSize: Int
    ): Call<GetUserHomePageNewsResponse>

    @GET("userHomepage/getUserInfoHomePage")
    fun getUserInfoHomePage(@Query("userId") userId: Int, @Query("currentUserId") currentUserId: Int): Call<GetUserInfoHomePageResponse>
}
