/*
 * Declares the Retrofit calls for topic posts: create one, delete one, fetch one, and page through
 * lists either for a star or trainee or in general. Every argument goes out as a GET query
 * parameter, so topic text travels in the URL.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TopicsService {
    /**
     * Retrofit URL-encodes content and pictures as plain String query values.
     */
    @GET("topics/addTopics")
    fun addTopics(@Query("starId") starId: String, @Query("userId") userId: Int, @Query("content") content: String, @Query("pictures") pictures: String, @Query("type") type: Int): Call<BaseResponse>

    /**
     * The query key here is "Id" with a capital I, unlike the lowercase id keys elsewhere, because
     * query names are sent exactly as written.
     */
    @GET("topics/delTopic")
    fun deleteTopic(@Query("Id") id: Int): Call<BaseResponse>

    /**
     * The server defines the meaning of the type, id and order codes. This interface passes them
     * through unchanged.
     */
    @GET("topics/getStarOrtrinneTopics")
    fun getStarOrtrinneTopics(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("type") type: Int, @Query("id") id: Int, @Query("order") order: Int): Call<GetStarOrtrinneTopicsResponse>

    @GET("topics/getTopicsDetil")
    fun getTopicsDetil(@Query("topicsId") topicsId: Int, @Query("userId") userId: Int): Call<GetTopicsDetilResponse>

    @GET("topics/getTopicsList")
    fun getTopicsList(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("type") type: Int, @Query("currentUserId") currentUserId: Int, @Query("order") order: Int): Call<GetTopicsListResponse>
}
