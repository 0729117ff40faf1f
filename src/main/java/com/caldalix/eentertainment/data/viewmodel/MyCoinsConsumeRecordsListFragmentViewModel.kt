/*
 * Gives the coin consumption-record list its data by delegating to a MyCoinsActivityRepo that is
 * kept after its first creation.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyCoinsActivityRepo
import com.caldalix.eentertainment.data.repo.MyCoinsConsumeRecordsListFragmentRepo

class MyCoinsConsumeRecordsListFragmentViewModel : ViewModel() {
    private var myCoinsActivityRepo: MyCoinsActivityRepo? = null
    private var repo: MyCoinsConsumeRecordsListFragmentRepo? = null

    /**
     * The record call is shared with the purchase list, and type and isIncome are forwarded
     * unchanged. The repository is built on the first call and reused on every call after it.
     */
    fun getConsumeRecord(isFetch: Boolean, userId: Int, type: Int, isIncome: Int, page: Int, pageSize: Int) = if (myCoinsActivityRepo != null) {
        myCoinsActivityRepo!!.getCoinRecord(isFetch, userId, type, isIncome, page, pageSize)
    } else {
        myCoinsActivityRepo = MyCoinsActivityRepo()
        myCoinsActivityRepo!!.getCoinRecord(isFetch, userId, type, isIncome, page, pageSize)
    }

}
