/*
 * Declares Retrofit GET calls to fetch a phone number and to post user feedback.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface FeedbackService {
    @GET("feedBack/getPhoneNum")
    fun getPhoneNum(): Call<GetPhoneNumResponse>

    /**
     * Decodes into the plain BaseResponse, so only success and msg come back.
     */
    @GET("feedBack/addFeedBack")
    fun addFeedBack(
            @Query("userId") userId: Int,
            @Query("content") content: String
    ): Call<BaseResponse>
}
