/*
 * Backs the star topic list: getTopic reads posts from StarTopicFragmentRepo, while like, dislike
 * and deleteTopic go to TopicFragmentRepo. Both repositories are created eagerly when the
 * ViewModel is built and kept for its lifetime, and each call returns the repository's LiveData
 * unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsResponse
import com.caldalix.eentertainment.data.repo.StarTopicFragmentRepo
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

class StarTopicFragmentViewModel : ViewModel() {
    private val repo = StarTopicFragmentRepo()
    private val topicFragmentRepo = TopicFragmentRepo()

    fun getTopic(
        isFetch: Boolean,
        userId: Int,
        page: Int,
        pageSize: Int,
        type: Int,
        id: Int,
        order: Int
    ): LiveData<GetStarOrtrinneTopicsResponse> =
        repo.getTopic(isFetch, userId, page, pageSize, type, id, order)

    /**
     * like and dislike take sourceId before userId, plus a source code that is passed on without
     * checks; all are Int, so a swapped order still compiles.
     */
    fun like(
        isFetch: Boolean,
        sourceId: Int,
        userId: Int,
        source: Int
    ): LiveData<AddLikeRecordResponse> =
        topicFragmentRepo.like(isFetch, sourceId, userId, source)

    fun dislike(
        isFetch: Boolean,
        sourceId: Int,
        userId: Int,
        source: Int
    ): LiveData<DelLikeRecordResponse> =
        topicFragmentRepo.dislike(isFetch, sourceId, userId, source)

    //删除帖子
    fun deleteTopic(isFetch: Boolean, id: Int): LiveData<BaseResponse> =
        topicFragmentRepo.deleteTopic(isFetch, id)
}
