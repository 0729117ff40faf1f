/*
 * Provides a topic list screen with paged topic queries, like and dislike actions and topic
 * deletion. All of these go through one TopicFragmentRepo created lazily on first use. Each method
 * returns the repository's LiveData unchanged, and the ViewModel holds no state besides that
 * repository.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetTopicsListResponse
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

class TopicFragmentViewModel : ViewModel() {

    private val repo: TopicFragmentRepo by lazy {
        TopicFragmentRepo()
    }

    /**
     * userId and currentUserId are both Int and are forwarded by position, so callers must keep
     * them in this order.
     */
    fun getTopic(
        isFetch: Boolean,
        userId: Int,
        page: Int,
        pageSize: Int,
        type: Int,
        currentUserId:Int,
        order:Int
    ): LiveData<GetTopicsListResponse> {
        return repo.getTopic(isFetch, userId, page, pageSize, type,currentUserId,order)
    }

    fun like(isFetch: Boolean, sourceId: Int, userId: Int, source: Int): LiveData<AddLikeRecordResponse> {
        return repo.like(isFetch, sourceId, userId, source)
    }

    fun dislike(isFetch: Boolean, sourceId: Int, userId: Int, source: Int): LiveData<DelLikeRecordResponse> {
        return repo.dislike(isFetch, sourceId, userId, source)
    }

    /**
     * Deletes by topic id alone, and no user id is passed to the repository.
     */
    fun deleteTopic(
        isFetch: Boolean, id: Int
    ): LiveData<BaseResponse> {
        return repo.deleteTopic(isFetch, id)
    }
}
