/*
 * Exposes group-chat settings actions, renaming and dismissing a group, by passing each call
 * straight to one GroupChatSettingActivityRepo and returning its LiveData unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.GroupChatSettingActivityRepo

class GroupChatSettingActivityViewModel:ViewModel() {

    /**
     * Built eagerly when the view model is created, so both methods share this one instance for
     * the view model's lifetime.
     */
    private val repo = GroupChatSettingActivityRepo()

    fun editGroupName(isFetch: Boolean, userId: Int, topicId: Long, topicName: String):LiveData<String>{

        return repo.editGroupName(isFetch,userId,topicId,topicName)

    }

    fun dismissGroup(isFetch: Boolean, userId: Int, topicId: Long):LiveData<BaseResponse>{

        return repo.dismissGroup(isFetch,userId,topicId)

    }
}
