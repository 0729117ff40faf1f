/*
 * Posts replies to a comment and loads pages of replies under a parent comment through
 * MyCommentService, holding each kind of result in its own MutableLiveData. The public methods
 * enqueue a request only when isFetch is true and always return the same LiveData field. Repeated
 * calls therefore share one observable per kind of result.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.caldalix.eentertainment.data.CommentDetail
import com.caldalix.eentertainment.data.net.AddSecondCommentResponse
import com.caldalix.eentertainment.data.net.GetSecondCommentsResponse
import com.caldalix.eentertainment.data.net.MyCommentService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentDetailActivityRepo {

    private val dataMainComment: MutableLiveData<List<CommentDetail>> = MutableLiveData()
    private val dataComment: MutableLiveData<GetSecondCommentsResponse> = MutableLiveData()
    private val dataAddComment: MutableLiveData<AddSecondCommentResponse> = MutableLiveData()

    fun getMainComment(isFetch: Boolean): LiveData<List<CommentDetail>> {
        if (isFetch) fetchMainComment()
        return dataMainComment
    }

    /**
     * content, userId, parentId and replyUserId are passed unchanged to addSecondComment. The
     * response body, whatever its outcome, is published to dataAddComment.
     */
    fun addSecondComment(isFetch: Boolean, content: String, userId: Int, parentId: Int, replyUserId: Int)
            : LiveData<AddSecondCommentResponse> {
        if (isFetch) fetchSecondComment(content, userId, parentId, replyUserId)
        return dataAddComment
    }

    private fun fetchSecondComment(content: String, userId: Int, parentId: Int, replyUserId: Int) {
        val myCommentService = MyCommentService.instance
        val call = myCommentService?.addSecondComment(content, userId, parentId, replyUserId)
        call?.enqueue(object : Callback<AddSecondCommentResponse> {
            override fun onFailure(call: Call<AddSecondCommentResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<AddSecondCommentResponse>?, resp: Response<AddSecondCommentResponse>?) {
                val response = resp?.body() ?: return
                dataAddComment.value = response
            }
        })
    }

    /**
     * page and pageSize are passed through as given. Each response replaces the previous page in
     * dataComment, so a caller that wants a growing list must append the pages itself.
     */
    fun getComment(isFetch: Boolean, parentId: Int, userId: Int, page: Int, pageSize: Int): LiveData<GetSecondCommentsResponse> {
        if (isFetch) fetchComment(parentId, userId, page, pageSize)
        return dataComment
    }

    private fun fetchComment(parentId: Int, userId: Int, page: Int, pageSize: Int) {
        val myCommentService = MyCommentService.instance
        val call = myCommentService?.getSecondComments(parentId, userId, page, pageSize)
        call?.enqueue(object : Callback<GetSecondCommentsResponse> {
            override fun onFailure(call: Call<GetSecondCommentsResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetSecondCommentsResponse>?, resp: Response<GetSecondCommentsResponse>?) {
                // A null body, as Retrofit gives for an error status, returns early and keeps the
                // old page.
                val response = resp?.body() ?: return
                dataComment.value = response
            }
        })
    }

    private fun fetchMainComment() {
    }
}
