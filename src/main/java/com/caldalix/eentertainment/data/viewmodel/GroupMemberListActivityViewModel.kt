/*
 * Lets the group member list screen request user info by delegating to PersonalCenterFragmentRepo.
 * The repo is built lazily on the first getPersonalInfo call and then reused.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo

class GroupMemberListActivityViewModel : ViewModel() {

    private val personalCenterFragmentRepo by lazy {
        PersonalCenterFragmentRepo()
    }

    /**
     * userId defaults to 0 when the caller omits it, and is forwarded unchanged.
     */
    fun getPersonalInfo(isFetch: Boolean, userId: Int = 0): LiveData<GetUserInfoResponse> {

        return personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)

    }

}
