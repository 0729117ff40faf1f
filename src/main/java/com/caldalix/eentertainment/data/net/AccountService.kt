/*
 * Declares Retrofit GET calls for account money flows: recording hit-coin purchases and VIP
 * payments, paying an order, reading the coin balance, and listing account logs page by page. Each
 * method only builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AccountService {
    /**
     * Both build methods answer with a response carrying an Int orderId, which is the type of
     * value payForBuyVip sends as orderId.
     */
    @GET("account/buildAccountLogForBuyHitCoin")
    fun buildAccountLogForBuyHitCoin(
            @Query("userId") userId: Int,
            @Query("money") money: Int
    ): Call<BuildAccountLogForBuyHitCoinResponse>

    /**
     * The request goes to account/payForAccount, even though the method is named payForBuyVip.
     */
    @GET("account/payForAccount")
    fun payForBuyVip(
            @Query("orderId") orderId: Int,
            @Query("methodId") methodId: Int
    ): Call<PayForBuyVipResponse>

    @GET("account/buildAccountLogForPayVip")
    fun buildAccountLogForPayVip(
            @Query("userId") userId: Int,
            @Query("memberTypeId") memberTypeId: Int
    ): Call<BuildAccountLogForPayVipResponse>

    @GET("account/getHitCoin")
    fun getHitCoin(
            @Query("userId") userId: Int
    ): Call<GetHitCoinResponse>

    /**
     * Retrofit appends the queries in parameter order. For example, page 2 with pageSize 10 ends
     * the query with page=2&pageSize=10 after userId, type and isIncome.
     */
    @GET("account/getAccountLogForApi")
    fun getAccountLogForApi(
            @Query("userId") userId: Int,
            @Query("type") type: Int,
            @Query("isIncome") isIncome: Int,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Call<GetAccountLogForApiResponse>
}
