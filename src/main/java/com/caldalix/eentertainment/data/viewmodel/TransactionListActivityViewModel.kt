/*
 * Hands a user's paged transaction-log requests to a single repository, created with the view
 * model, and returns that repository's LiveData as is.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetAccountLogForApiResponse
import com.caldalix.eentertainment.data.repo.TransactionListActivityRepo

class TransactionListActivityViewModel : ViewModel() {

    private val repo: TransactionListActivityRepo = TransactionListActivityRepo()


    fun getTransaction(isFetch: Boolean, userId: Int, page: Int, pageSize: Int): LiveData<GetAccountLogForApiResponse> {
        return this.repo.getTransaction(isFetch, userId, page, pageSize)

    }
}
