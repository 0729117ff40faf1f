/*
 * Backs the personal center screen. User info, the application result, activity ads and the
 * new-message flags come from PersonalCenterFragmentRepo, and restoring one-to-one and group
 * messages goes through MessageListFragmentRepo. Each method only forwards its arguments and
 * returns the repo's LiveData.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseMimcResponse
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetApplicationResultResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.MessageListFragmentRepo
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo

class PersonalCenterFragmentViewModel : ViewModel() {

    /**
     * Created lazily on first access, so the restore methods alone never build it.
     */
    private val repo by lazy { PersonalCenterFragmentRepo() }

    /**
     * Built as soon as the ViewModel is constructed, unlike repo, so it exists even if no restore
     * method is ever called.
     */
    private val messageListFragmentRepo = MessageListFragmentRepo()

    fun getApplicationResult(isFetch: Boolean, userId: Int = 0): LiveData<GetApplicationResultResponse> {
        return repo.getApplicationResult(isFetch, userId)
    }

    fun getPersonalInfo(isFetch: Boolean, userId: Int = 0): LiveData<GetUserInfoResponse> {
        return repo.getPersonalInfo(isFetch, userId)
    }

    fun getNewMessage(isFetch: Boolean, userId: Int): LiveData<Boolean> {
        return repo.getNewMessage(isFetch, userId)
    }

    fun getMyActivity(isFetch: Boolean, userId: Int): LiveData<GetAdsForAppModel> {
        return repo.getMyActivity(isFetch, userId)
    }

    fun hasNewChat(isFetch: Boolean, userId: Int): LiveData<Boolean> {
        return repo.hasNewChat(isFetch, userId)
    }

    fun restoreMsg(isFetch: Boolean, token: String, account: String): LiveData<BaseMimcResponse> =
        messageListFragmentRepo.restoreMsg(isFetch, token, account)

    /**
     * Takes a topic id where restoreMsg takes an account, and passes the token through unchanged
     * in the same way.
     */
    fun restoreGroupMsg(isFetch: Boolean, token: String, topicId: String): LiveData<BaseMimcResponse> =
        messageListFragmentRepo.restoreGroupMsg(isFetch, token, topicId)

}
