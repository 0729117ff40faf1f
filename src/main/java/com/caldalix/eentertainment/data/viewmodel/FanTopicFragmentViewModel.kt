/*
 * Gives a fan topic screen one place to page through topics, like or unlike an item, and delete a
 * topic. Each call passes its arguments unchanged to a single shared TopicFragmentRepo and hands
 * back the LiveData that repo returns. Nothing is cached here, so every call goes to the repo
 * again.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetTopicsListResponse
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

class FanTopicFragmentViewModel : ViewModel() {
    /**
     * Built on first use, so a view model whose methods are never called creates no repo.
     */
    private val topicFragmentRepo by lazy { TopicFragmentRepo() }
    /*获取列表*/
    fun getTopic(isFetch: Boolean,userId: Int,page:Int,pageSize:Int,type:Int,currentUserId:Int,order:Int): LiveData<GetTopicsListResponse> {
        return topicFragmentRepo.getTopic(isFetch,userId,page,pageSize,type,currentUserId,order)
    }
    /*点赞*/
    fun like(isFetch: Boolean,sourceId: Int,userId: Int,source:Int): LiveData<AddLikeRecordResponse> {
        return topicFragmentRepo.like(isFetch,sourceId,userId,source)
    }
    /*取消点赞*/
    fun dislike(isFetch: Boolean, sourceId:Int, userId: Int, source: Int): LiveData<DelLikeRecordResponse> {
        return topicFragmentRepo.dislike(isFetch,sourceId, userId, source)
    }
    /*删除话题*/
    fun deleteTopic(isFetch: Boolean,id: Int): LiveData<BaseResponse> {
        return topicFragmentRepo.deleteTopic(isFetch,id)
    }
}
