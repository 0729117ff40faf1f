/*
 * Declares Retrofit GET calls for two levels of comments, each with an add call and a paged read
 * call. The first level is addressed by contentId and commentType. The second level is addressed
 * by parentId, and its add call also carries replyUserId.
 */
package com.caldalix.eentertainment.data.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CommentService {
    @GET("comment/addFirstComment")
    fun addFirstComment(
            @Query("content") content: String,
            @Query("userId") userId: Int,
            @Query("contentId") contentId: Int,
            @Query("commentType") commentType: Int
    ): Call<AddFirstCommentResponse>

    /**
     * The userId goes along with the content keys, so the reply can depend on the asking user as
     * well as on the paging.
     */
    @GET("comment/getFirstComments")
    fun getFirstComments(
            @Query("contentId") contentId: Int,
            @Query("commentType") commentType: Int,
            @Query("userId") userId: Int,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Call<GetFirstCommentsResponse>

    /**
     * Unlike addFirstComment, this call has no contentId or commentType. The parentId alone places
     * the reply.
     */
    @GET("comment/addSecondComment")
    fun addSecondComment(
            @Query("content") content: String,
            @Query("userId") userId: Int,
            @Query("parentId") parentId: Int,
            @Query("replyUserId") replyUserId: Int
    ): Call<AddSecondCommentResponse>

    @GET("comment/getSecondComments")
    fun getSecondComments(
            @Query("parentId") parentId: Int,
            @Query("userId") userId: Int,
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int
    ): Call<GetSecondCommentsResponse>
}
