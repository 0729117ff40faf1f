/*
 * Fetches one page of a user's withdrawal records from a repository created with the ViewModel.
 * The page and page size are passed through unchanged, and the repository's LiveData is returned.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetAPPWithdrawListResponse
import com.caldalix.eentertainment.data.repo.WithdrawRecordListActivityRepo

class WithdrawRecordListActivityViewModel : ViewModel() {

    private val repo = WithdrawRecordListActivityRepo()

    fun getRecord(
        isFetch: Boolean,
        userId: Int,
        page: Int,
        pageSize: Int
    ): LiveData<GetAPPWithdrawListResponse> {
        return repo.getRecord(isFetch, userId, page, pageSize)
    }
}
