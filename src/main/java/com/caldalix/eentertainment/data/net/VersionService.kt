/*
 * Declares one Retrofit call that asks for the latest version. type defaults to 1 for Kotlin
 * callers that leave it out.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface VersionService {
    @GET("version/getLatestVersion")
    fun getLatestVersion(@Query("type") type: Int = 1): Call<GetLatestVersionResponse>
}
