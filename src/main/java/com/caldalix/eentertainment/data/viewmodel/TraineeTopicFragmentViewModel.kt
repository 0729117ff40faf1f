/*
 * Supplies a trainee topic list with topics, likes, dislikes and deletion. It reads topics through
 * TraineeTopicFragmentRepo and performs every other action through TopicFragmentRepo, returning
 * each repository's LiveData unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetStarOrtrinneTopicsResponse
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo
import com.caldalix.eentertainment.data.repo.TraineeTopicFragmentRepo

class TraineeTopicFragmentViewModel : ViewModel(){

    /**
     * Created eagerly when the ViewModel is constructed, and used only by getTopic.
     */
    private val repo  = TraineeTopicFragmentRepo()

    fun getTopic(isFetchFromNet:Boolean, userId:Int, page:Int, pageSize:Int, returnsId:Int, order:Int):LiveData<GetStarOrtrinneTopicsResponse>{

        return repo.getTopic(isFetchFromNet,  userId,  page,  pageSize,  returnsId,order )
    }

    /**
     * Although it is declared after getTopic, it is initialized during construction, so it exists
     * before like, dislike or deleteTopic can run.
     */
    private val topicFragmentRepo = TopicFragmentRepo()
    fun like( isFetchFromNet:Boolean,topicId:Int, userId: Int, appSectionId: Int) : LiveData<AddLikeRecordResponse>{
        return topicFragmentRepo.like(isFetchFromNet,topicId, userId, appSectionId)
    }
    /**
     * Takes the same four arguments as like, so undoing a like has to pass the same topicId and
     * appSectionId.
     */
    fun dislike(isFetchFromNet:Boolean, topicId:Int, userId: Int, appSectionId: Int): LiveData<DelLikeRecordResponse> {
        return topicFragmentRepo.dislike(isFetchFromNet,topicId,userId,appSectionId)
    }

    /**
     * Only the topicId is sent here, with no userId.
     */
    fun deleteTopic(isFetchFromNet: Boolean,
                    topicId: Int
    ): LiveData<BaseResponse> {
        return topicFragmentRepo.deleteTopic(isFetchFromNet, topicId)
    }

}
