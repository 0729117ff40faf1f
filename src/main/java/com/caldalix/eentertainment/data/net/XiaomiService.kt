/*
 * Declares the chat-group endpoints as a Retrofit interface, each a GET request built from query
 * parameters that returns an unexecuted Call. Users and stars are identified by Int ids and topics
 * by Long ids, so topic values must not be narrowed to Int before they are passed here.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface XiaomiService {
    /**
     * Nothing in this interface ties this check to createChatGroupForStation, so the two requests
     * are independent and any ordering must be kept by the caller.
     */
    @GET("xiaomi/canOrNotCreateGroup")
    fun canOrNotCreateGroup(@Query("userId") userId: Int,
                            @Query("starId") starId: Int): Call<CanOrNotCreateGroupResponse>

    @GET("xiaomi/createChatGroupForStation")
    fun createChatGroupForStation(@Query("userId") userId: Int,
                                  @Query("starId") starId: Int): Call<CreateChatGroupForStationResponse>

    @GET("xiaomi/getConversation")
    fun getConversation(@Query("userId") userId: Int): Call<GetConversationResponse>

    @GET("xiaomi/getStationMasters")
    fun getStationMasters(@Query("starId") starId: Int,
                          @Query("page") page: Int,
                          @Query("pageSize") pageSize: Int): Call<GetStationMastersResponse>

    /**
     * Sends type and contentId along with the topic id.
     */
    @GET("xiaomi/joinChatGroup")
    fun joinChatGroup(@Query("userId") userId: Int,
                      @Query("type") type: Int,
                      @Query("contentId") contentId: Int,
                      @Query("topicId") topicId: Long): Call<JoinChatGroupResponse>

    /**
     * Returns only a BaseResponse, so the caller learns success or failure but gets no group data.
     */
    @GET("xiaomi/quitGroupForStation")
    fun quitGroupForStation(@Query("userId") userId: Int,
                            @Query("topicId") topicId: Long): Call<BaseResponse>

    /**
     * The new name goes into the query string unchanged.
     */
    @GET("xiaomi/updTopicName")
    fun updTopicName(@Query("userId") userId: Int,
                     @Query("topicId") topicId: Long,
                     @Query("topicName") topicName: String): Call<UpdTopicNameResponse>
}
