/*
 * Sends a user's feedback text and fetches the customer-service text through one lazily created
 * OpinionActivityRepo.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.OpinionActivityRepo

/**
 * @Describe 意见反馈界面的ViewModel
 */
class OpinionActivityViewModel: ViewModel() {
    private val repo: OpinionActivityRepo by lazy { OpinionActivityRepo() }

    fun submit(isFetch: Boolean, userId: Int, content: String): LiveData<BaseResponse> {
        return repo.submit(isFetch, userId, content)
    }

    /**
     * Takes only isFetch, since no user id is passed; the result is a LiveData of a plain String.
     */
    fun getCustomerService(isFetch: Boolean): LiveData<String> {
        return repo.getCustomerService(isFetch)
    }
}
