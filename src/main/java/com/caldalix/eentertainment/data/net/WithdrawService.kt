/*
 * Declares the withdrawal endpoints as a Retrofit interface: every method maps to a GET request
 * whose arguments become URL query parameters. Each returns an unexecuted Call, so nothing reaches
 * the server until the caller enqueues or executes it.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WithdrawService {
    /**
     * All six arguments, including the card and phone values, travel in the request URL's query
     * string, and the reply is only a BaseResponse.
     */
    @GET("withdraw/addWithdraw")
    fun addWithdraw(@Query("userId") userId: Int,
                    @Query("totalMoney") totalMoney: Double,
                    @Query("bankCard") bankCard: String,
                    @Query("bank") bank: String,
                    @Query("name") name: String,
                    @Query("phoneNum") phoneNum: String): Call<BaseResponse>

    /**
     * page and pageSize are passed through unchanged, so how paging is numbered is decided by the
     * server.
     */
    @GET("withdraw/getAPPWithdrawList")
    fun getAPPWithdrawList(@Query("userId") userId: Int,
                           @Query("page") page: Int,
                           @Query("pageSize") pageSize: Int): Call<GetAPPWithdrawListResponse>

    /**
     * Sends only the amount and returns whatever result the server derives from it in
     * GetFinalMoneyResponse.
     */
    @GET("withdraw/getFinalMoney")
    fun getFinalMoney(@Query("totalMoney") totalMoney: Double): Call<GetFinalMoneyResponse>

    @GET("withdraw/getWithdrawInfo")
    fun getWithdrawInfo(@Query("userId") userId: Int): Call<GetWithdrawInfoResponse>
}
