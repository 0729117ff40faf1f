/*
 * Gives the coin purchase-record list its data by delegating to MyCoinsActivityRepo, which is
 * created on first use.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyCoinsActivityRepo
import com.caldalix.eentertainment.data.repo.MyCoinsBuyRecordsListFragmentRepo

class MyCoinsBuyRecordsListFragmentViewModel : ViewModel() {
    private var repo: MyCoinsBuyRecordsListFragmentRepo? = null
    private var myCoinsActivityRepo: MyCoinsActivityRepo? = null


    /**
     * This method mirrors getConsumeRecord in MyCoinsConsumeRecordsListFragmentViewModel. Both
     * call getCoinRecord with the same six arguments, so the two lists differ only in the values
     * the caller passes.
     */
    fun getBuyRecord(isFetch: Boolean, userId: Int, type: Int, isIncome: Int, page: Int, pageSize: Int) = if (myCoinsActivityRepo != null) {
        myCoinsActivityRepo!!.getCoinRecord(isFetch, userId, type, isIncome, page, pageSize)
    } else {
        myCoinsActivityRepo=MyCoinsActivityRepo()
        myCoinsActivityRepo!!.getCoinRecord(isFetch, userId, type, isIncome, page, pageSize)
    }


}
