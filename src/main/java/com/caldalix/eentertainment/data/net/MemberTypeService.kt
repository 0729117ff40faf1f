package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Paths start with the "memberType/" prefix that Services.kt reserves as MemberTypeServiceName.
 */
interface MemberTypeService {
    @GET("memberType/getMemberTypeListForApi")
    fun getMemberTypeListForApi(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<GetMemberTypeListForApiResponse>
}
