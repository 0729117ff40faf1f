/*
 * Declares Retrofit calls that add or remove a like record. Both use GET and send sourceId, userId
 * and source as query parameters. Each returns an unexecuted Call that the caller must execute or
 * enqueue.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface LikeRecordService {
    @GET("likeRecord/addLikeRecord")
    fun addLikeRecord(@Query("sourceId") sourceId: Int,
                      @Query("userId") userId: Int,
                      @Query("source") source: Int): Call<AddLikeRecordResponse>

    /**
     * Uses the same three query names as addLikeRecord but expects a separate response type.
     */
    @GET("likeRecord/delLikeRecord")
    fun delLikeRecord(@Query("sourceId") sourceId: Int,
                      @Query("userId") userId: Int,
                      @Query("source") source: Int): Call<DelLikeRecordResponse>
}
