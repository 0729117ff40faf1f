/*
 * Declares a Retrofit endpoint that fetches payment methods, with the path built as
 * "setting/getPayMethods".
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SettingService {
    /**
     * The defaults are page 1, pageSize 10 and platformType 4, and they fill in only when a Kotlin
     * caller omits an argument. Each value is still sent as a query parameter.
     */
    @GET("$SettingServiceName/getPayMethods")
    fun getPayMethods(
            @Query("page") page: Int = 1,
            @Query("pageSize") pageSize: Int = 10,
            @Query("platformType") platformType: Int = 4
    ): Call<GetPayMethodsResponse>
}
