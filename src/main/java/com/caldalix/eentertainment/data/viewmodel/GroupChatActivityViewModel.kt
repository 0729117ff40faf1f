/*
 * Serves a group chat screen by joining a chat group, loading a user's profile and uploading a
 * picture. Each of these goes through a different repo, and the repo's LiveData is returned as is.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.net.JoinChatGroupResponse
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo
import com.caldalix.eentertainment.data.repo.VideoDetailActivityRepo
import com.caldalix.eentertainment.data.repo.WebmasterUploadDocActivityRepo

import java.io.File

class GroupChatActivityViewModel:ViewModel(){
    private val videoDetailActivityRepo by lazy{VideoDetailActivityRepo()}
    /*加入群聊*/
    fun joinGroup(isFetch:Boolean,userId: Int, type: Int, contentId: Int,topicId:Long):LiveData<JoinChatGroupResponse>{
        return videoDetailActivityRepo.joinGroup(isFetch,userId, type, contentId,topicId)
    }
    //获取个人信息
    private val personalCenterFragmentRepo by lazy{PersonalCenterFragmentRepo()}
    fun getPersonalInfo(isFetch: Boolean, userId: Int): LiveData<GetUserInfoResponse> {
        return personalCenterFragmentRepo.getPersonalInfo(isFetch,userId)
    }
    //上传图片文件
    private val webmasterUploadDocActivityRepo = WebmasterUploadDocActivityRepo()
    /**
     * file may be null and is passed on without any check here.
     */
    fun uploadPicture(isFetch: Boolean,file: File?): LiveData<UploadPictureResponse> {
        return webmasterUploadDocActivityRepo.uploadPicture(isFetch,file)
    }
}
