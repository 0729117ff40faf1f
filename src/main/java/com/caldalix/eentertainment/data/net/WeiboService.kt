/*
 * Declares a Retrofit call to Weibo's users/show.json, which takes an access token and uid and
 * returns that user's profile.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WeiboService {
    @GET("users/show.json")
    fun userInfo(@Query("access_token") accessToken: String,
                 @Query("uid") uId: String): Call<WeiboUserInfoResponse>
}
