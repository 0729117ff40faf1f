/*
 * Gives the coins screen its coin data and the user's personal info. Each call is passed straight
 * to a repository, and the caller gets back whatever that repository returns. The repositories are
 * created on first use and kept for the ViewModel's lifetime.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.MyCoinsActivityRepo
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo

class MyCoinsActivityViewModel : ViewModel() {
    private var repo: MyCoinsActivityRepo? = null

    /**
     * The first call creates MyCoinsActivityRepo and stores it in repo. Every later call reuses
     * that same instance.
     */
    fun getCoin(isFetch: Boolean, userId: Int) = if (repo != null) {
        repo!!.getCoin(isFetch, userId)
    } else {
        repo = MyCoinsActivityRepo()
        repo!!.getCoin(isFetch, userId)
    }

    /**
     * This repository is created lazily, on the first getPersonalInfo call. When the caller omits
     * userId, 0 is passed through.
     */
    private val personalCenterFragmentRepo by lazy {
        PersonalCenterFragmentRepo()
    }

    fun getPersonalInfo(isFetch: Boolean, userId: Int = 0): LiveData<GetUserInfoResponse> {
        return personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }
}
