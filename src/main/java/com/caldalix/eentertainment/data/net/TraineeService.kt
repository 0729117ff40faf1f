/*
 * Declares the Retrofit calls for trainees: register one, list and search them, load one profile,
 * give coins, and page through a trainee's fan coin ranking. Every method is a GET whose arguments
 * all become query parameters. Each returns a Call that the caller must execute or enqueue.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TraineeService {
    /**
     * Registration sends all fifteen fields, including phone, email and media URLs, as URL query
     * parameters. The Double weight and height values go out in their toString form, so 55.5
     * becomes "55.5". The Kotlin parameter bodyHeight is sent under the key "bodyHight", because
     * the server sees only the key string.
     */
    @GET("trainne/addTrainne")
    fun addTrainee(@Query("userId") userId: Int,
                   @Query("sex") sex: Int,
                   @Query("name") name: String,
                   @Query("birthday") birthday: String,
                   @Query("bodyWeight") bodyWeight: Double,
                   @Query("bodyHight") bodyHeight: Double,
                   @Query("idol") idol: String,
                   @Query("hobby") hobby: String,
                   @Query("phoneNum") phoneNum: String,
                   @Query("email") email: String,
                   @Query("specialty") specialty: String,
                   @Query("imgeUrl") imgeUrl: String,
                   @Query("videoUrl") videoUrl: String,
                   @Query("zuoCeUrl") zuoCeUrl: String,
                   @Query("youCeUrl") youCeUrl: String
    ): Call<BaseResponse>

    /**
     * trainneName is non-null, so every Kotlin call must pass a value for it.
     */
    @GET("trainne/getAidTrainne")
    fun getAidTrainne(@Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int, @Query("type") type: Int, @Query("trainneName") trainneName: String): Call<GetAidTrainneResponse>

    @GET("trainne/getAppTrainneList")
    fun getAppTraineeList(@Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int, @Query("branchId") branchId: Int): Call<GetAppTraineeListResponse>

    /**
     * The key here is "trainneId", while takeCoinsToTrainee and traineeFansCoinsRank use
     * "traineeId". Each key must match what its own endpoint reads.
     */
    @GET("trainne/getTrainneInfo")
    fun getTraineeInfo(@Query("userId") userId: Int, @Query("trainneId") traineeId: Int): Call<GetTraineeInfoResponse>

    /**
     * The number of coins given is sent as a plain integer in coinCount.
     */
    @GET("trainne/takeCoinsToTrainee")
    fun takeCoinsToTrainee(@Query("userId") userId: Int, @Query("traineeId") traineeId: Int, @Query("coinCount") coinCount: Int): Call<BaseResponse>

    @GET("trainne/traineeFansCoinsRank")
    fun traineeFansCoinsRank(@Query("userId") userId: Int, @Query("traineeId") traineeId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<TraineeFansCoinsRankResponse>
}
