/*
 * Retrofit GET endpoints for the star and fan screens. Each method only builds a Call, which runs
 * when the caller executes or enqueues it, and every argument goes into the query string under its
 * annotated name. List calls page through results with page and pageSize. checkIn and
 * takeCoinsToStar answer with a plain BaseResponse; every other call has its own response type.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Paths start with the "fan/" prefix that Services.kt reserves as FanServiceName.
 */
interface FanService {
    @GET("fan/fansCoinsRank")
    fun fansCoinsRank(@Query("userId") userId: Int, @Query("starId") starId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<FansCoinsRankResponse>

    /**
     * starName is a non-null String, so the parameter is always sent, even when empty.
     */
    @GET("fan/getFollowStars")
    fun getFollowStars(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("starName") starName: String): Call<GetFollowStarsResponse>

    @GET("fan/getNoAidStar")
    fun getNoAidStar(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("starName") starName: String): Call<GetNoAidStarResponse>

    /**
     * The annotation names decide which query key each argument fills; argument order does not.
     */
    @GET("fan/getStarNews")
    fun getStarNews(@Query("starId") starId: Int,
                    @Query("contentType") contentType: Int,
                    @Query("page") page: Int,
                    @Query("pageSize") pageSize: Int,
                    @Query("userId") userId: Int,
                    @Query("type") type: Int
    ): Call<GetStarNewsResponse>

    @GET("fan/getStar")
    fun getStar(@Query("userId") userId: Int, @Query("starId") starId: Int): Call<GetStarResponse>

    @GET("fan/checkIn")
    fun checkIn(@Query("userId") userId: Int, @Query("starId") starId: Int): Call<BaseResponse>

    @GET("fan/takeCoinsToStar")
    fun takeCoinsToStar(@Query("userId") userId: Int, @Query("starId") starId: Int, @Query("coinCount") coinCount: Int): Call<BaseResponse>

    /**
     * Unlike getStar, this one takes only the star's id, sent as "id", and no userId.
     */
    @GET("fan/getStarInfo")
    fun getStarInfo(@Query("id") id: Int): Call<GetStarInfoResponse>

    @GET("fan/getStarTopNum")
    fun getStarTopNum(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<GetStarTopNumResponse>

    @GET("fan/getMyAttention")
    fun getMyAttention(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<GetMyAttentionResponse>

    @GET("fan/getUserFan")
    fun getUserFan(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<GetUserFanResponse>
}
