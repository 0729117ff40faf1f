/*
 * Offers one call that forwards a user-info request to a lazily created repository and returns its
 * LiveData unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo

class VipCenterActivityViewModel : ViewModel() {

    private val personalCenterFragmentRepo: PersonalCenterFragmentRepo by lazy {
        PersonalCenterFragmentRepo()
    }

    /**
     * When the caller omits userId it defaults to 0, and that 0 is passed to the repository as is.
     */
    fun getPersonalInfo(isFetch: Boolean, userId: Int = 0): LiveData<GetUserInfoResponse> {
        return this.personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }

}
