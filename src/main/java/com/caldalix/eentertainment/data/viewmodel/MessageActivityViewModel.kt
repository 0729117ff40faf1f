/*
 * Reports through a LiveData<Boolean> whether the user has new messages. It reuses the
 * personal-center repository, which is constructed together with this ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo

class MessageActivityViewModel : ViewModel() {

    private val personalCenterFragmentRepo = PersonalCenterFragmentRepo()

    fun getNewMessage(isFetch: Boolean, userId: Int): LiveData<Boolean> {
        return personalCenterFragmentRepo.getNewMessage(isFetch, userId)
    }
}
