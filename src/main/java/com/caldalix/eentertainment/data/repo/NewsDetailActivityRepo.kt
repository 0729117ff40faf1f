/*
 * Loads a content item's details and a page of its top-level comments, and posts a new top-level
 * comment, each through its own LiveData owned by the repo. Every public method has the same
 * shape: when isFetch is true it enqueues a request on the news or comment service, and it always
 * returns its holder at once, so results arrive later through observation. The three holders are
 * separate, so posting a comment does not refresh the comment list, and a caller must call
 * getComment again with isFetch true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.AddFirstCommentResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetFirstCommentsResponse
import com.caldalix.eentertainment.data.net.MyCommentService
import com.caldalix.eentertainment.data.net.MyNewsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsDetailActivityRepo {

    /**
     * Each holder keeps only the last body received, so observers see replies in the order they
     * arrive, which may differ from the order of the requests.
     */
    private val dataNews = MutableLiveData<GetCommoncontentDetilResponse>()
    private val dataComment = MutableLiveData<GetFirstCommentsResponse>()
    private val dataAddFirstComment = MutableLiveData<AddFirstCommentResponse>()

    fun getNews(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        if (isFetch) {
            fetchNews(contentId, userId)
        }
        return dataNews
    }

    private fun fetchNews(contentId: Int, userId: Int) {
        MyNewsService.getInstance()?.getCommoncontentDetil(contentId, userId)?.enqueue(object : Callback<GetCommoncontentDetilResponse> {

            // Failures are dropped, and the details shown last stay in place.
            override fun onFailure(call: Call<GetCommoncontentDetilResponse>?, t: Throwable?) {

            }

            override fun onResponse(call: Call<GetCommoncontentDetilResponse>?, response: Response<GetCommoncontentDetilResponse>?) {
                // A null body, as with an error status, publishes nothing.
                response?.body()?.let {
                    dataNews.value = it
                }
            }
        })
    }

    fun getComment(
        isFetch: Boolean,
        contentId: Int,
        commentType: Int,
        userId: Int,
        page: Int,
        pageSize: Int
    ): LiveData<GetFirstCommentsResponse> {
        if (isFetch) {
            fetchComment(contentId, commentType, userId, page, pageSize)
        }
        return dataComment
    }

    private fun fetchComment(
        contentId: Int,
        commentType: Int,
        userId: Int,
        page: Int,
        pageSize: Int
    ) {
        // page and pageSize are passed through unchanged; each reply replaces the previous one, so
        // an observer that wants a longer list has to merge the pages itself.
        MyCommentService.instance?.getFirstComments(
            contentId,
            commentType,
            userId,
            page,
            pageSize
        )?.enqueue(object : Callback<GetFirstCommentsResponse> {
            override fun onFailure(call: Call<GetFirstCommentsResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetFirstCommentsResponse>?,
                response: Response<GetFirstCommentsResponse>?
            ) {
                response?.body()?.let {
                    dataComment.value = it
                }
            }
        })
    }

    fun addFirstComment(
        isFetch: Boolean,
        content: String,
        userId: Int,
        contentId: Int,
        commentType: Int
    ): LiveData<AddFirstCommentResponse> {
        if (isFetch) {
            fetchAddFirstComment(content, userId, contentId, commentType)
        }
        return dataAddFirstComment
    }

    private fun fetchAddFirstComment(
        content: String,
        userId: Int,
        contentId: Int,
        commentType: Int
    ) {
        // Each call with isFetch true sends a new comment, so two calls post it twice.
        MyCommentService.instance?.addFirstComment(
            content,
            userId,
            contentId,
            commentType
        )?.enqueue(object : Callback<AddFirstCommentResponse> {
            override fun onFailure(call: Call<AddFirstCommentResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<AddFirstCommentResponse>?,
                response: Response<AddFirstCommentResponse>?
            ) {
                response?.body()?.let {
                    dataAddFirstComment.value = it
                }
            }
        })
    }
}
