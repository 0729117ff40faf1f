/*
 * Declares the Retrofit calls for in-app notifications: list a page, load one detail, mark one
 * read, delete one and count unread ones. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. All of them, including delete, are GET requests with
 * query parameters. Every call except the count pairs userId with either a notification id or page
 * values.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StationService {
    @GET("station/addNotificationsReadLog")
    fun addNotificationsReadLog(@Query("userId") userId: Int, @Query("id") id: Int): Call<AddNotificationsReadLogResponse>

    /**
     * Returns plain BaseResponse, so this call has no response type of its own.
     */
    @GET("station/deleteNotifications")
    fun deleteNotifications(@Query("userId") userId: Int, @Query("id") id: Int): Call<BaseResponse>

    @GET("station/getNotificationsDetail")
    fun getNotificationDetail(@Query("userId") userId: Int, @Query("id") id: Int): Call<GetNotificationDetailResponse>

    @GET("station/getNotificationsList")
    fun getNotificationsList(@Query("userId") userId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<GetNotificationsListResponse>

    @GET("station/getNotificationsNoReadCount")
    fun getNotificationsNoReadCount(@Query("userId") userId: Int): Call<GetNotificationsNoReadCountResponse>
}
