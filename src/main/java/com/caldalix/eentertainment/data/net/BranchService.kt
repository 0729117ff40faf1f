/*
 * Declares Retrofit GET calls for branches. One lists branches page by page, one pages through a
 * branch's news filtered by user and type, and one reads a single branch's info.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BranchService {
    @GET("branch/getBranchList")
    fun getBranchList(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Call<GetBranchListResponse>

    /**
     * Of the five queries, only branchId selects the branch. The user and type filters narrow the
     * results, and page and pageSize pick the slice.
     */
    @GET("branch/getBranchNews")
    fun getBranchNews(
            @Query("branchId") branchId: Int,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int,
            @Query("userId") userId: Int,
            @Query("type") type: Int
    ): Call<GetBranchNewsResponse>

    @GET("branch/getBranchInfo")
    fun getBranchInfo(
            @Query("branchId") branchId: Int
    ): Call<GetBranchInfoResponse>
}
