/*
 * Declares Retrofit GET endpoints for phone and third-party login and for managing a user's
 * delivery addresses. Every value travels as a query parameter, and each method returns an
 * unexecuted Call. Several Kotlin parameter names differ from the query keys sent, so the key in
 * the annotation is what the server receives.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface LoginService {
    /**
     * The mobile argument is sent under the key telenumber.
     */
    @GET("login/sendMessage")
    fun sendMessage(@Query("telenumber") mobile: String,
                    @Query("type") type: Int): Call<SendMessageResponse>

    @GET("login/isRegistered")
    fun isRegistered(@Query("uid") uid: String,
                     @Query("type") type: Int): Call<IsRegisteredResponse>

    /**
     * Sends the phone number and the received code, so sendMessage has to supply that code first.
     */
    @GET("login/quickLogin")
    fun quickLogin(@Query("telenumber") mobile: String,
                   @Query("code") authCode: String): Call<QuickLoginResponse>

    /**
     * All six parameters are non-null, so every request carries every key; callers without a phone
     * or code must still pass a string.
     */
    @GET("login/thirdPartyLogin")
    fun thirdPartyLogin(@Query("uid") uid: String,
                        @Query("type") type: Int,
                        @Query("nickName") nickName: String,
                        @Query("userUrl") userUrl: String,
                        @Query("telenumber") mobile: String,
                        @Query("code") authCode: String): Call<ThirdPartyLoginResponse>

    @GET("login/address_list")
    fun addressList(@Query("userId") userId: Int): Call<AddressListResponse>

    /**
     * Returns only the base response, so success has to be read from its shared fields.
     */
    @GET("login/address_delete")
    fun addressDelete(@Query("userId") userId: Int,
                      @Query("id") id: Int): Call<BaseResponse>

    /**
     * tempId is sent as Id with a capital I; all ten values are required on every call.
     */
    @GET("login/addAddress")
    fun addAddress(@Query("Id") tempId: Int,
                   @Query("userId") userId: Int,
                   @Query("userName") userName: String,
                   @Query("receiver") receiver: String,
                   @Query("phone") phone: String,
                   @Query("province") province: String,
                   @Query("city") city: String,
                   @Query("county") county: String,
                   @Query("detailedAddress") detailedAddress: String,
                   @Query("isDefault") isDefault: Int): Call<BaseResponse>

    /**
     * Also uses the capital-I key Id, matching addAddress rather than the lowercase id in
     * addressDelete.
     */
    @GET("login/defaultAddress")
    fun defaultAddress(@Query("userId") userId: Int,
                       @Query("Id") id: Int,
                       @Query("type") type: Int): Call<BaseResponse>

    /**
     * The default is applied at the Kotlin call site, so omitting the second argument sends
     * isDefault=1.
     */
    @GET("login/getDefaultAddress")
    fun getDefaultAddress(@Query("userId") userId: Int,
                          @Query("isDefault") defViewMode: Int = 1): Call<GetDefaultAddressResponse>
}
