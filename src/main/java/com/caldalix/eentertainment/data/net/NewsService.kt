/*
 * Declares the news endpoints as a Retrofit interface. Each method is a GET whose arguments become
 * URL query parameters, and each returns a Call that sends nothing until it is executed or
 * enqueued. Two methods read or add likes for a contentId. The content detail, content list and
 * top-line requests also pass a userId, and the list pages by page and pageSize.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Usable only through a proxy from Retrofit.create, and its paths have no leading slash, so they
 * resolve against that client's base URL.
 */
interface NewsService {

    /**
     * 视频点赞
     */
    @GET("news/addVideoLikes")
    fun addVideoLikes(@Query("contentId") contentId: Int): Call<AddVideoLikesResponse>

    /**
     * 获取普通内容详情
     */
    @GET("news/getCommoncontentDetil")
    fun getCommoncontentDetil(@Query("contentId") contentId: Int,
                              @Query("userId") userId: Int): Call<GetCommoncontentDetilResponse>

    /**
     * 获取普通内容列表
     */
    @GET("news/getCommoncontentList")
    fun getCommoncontentList(@Query("sectionName") sectionName: Int,
                             @Query("page") page: Int,
                             @Query("pageSize") pageSize: Int,
                             @Query("userId") userId: Int): Call<GetCommoncontentListResponse>

    /**
     * 获取头条列表
     */
    @GET("news/getTopLine")
    fun getTopLine(@Query("userId") userId: Int): Call<GetTopLineResponse>

    /**
     * 获取视频点赞
     */
    @GET("news/getVideoLikes")
    fun getVideoLikes(@Query("contentId") contentId: Int): Call<GetVideoLikesResponse>

}
