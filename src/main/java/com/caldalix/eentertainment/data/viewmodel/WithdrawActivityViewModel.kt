/*
 * Backs a withdrawal screen with three calls on one repository, created together with the
 * ViewModel. The calls read a user's withdrawal info, get a final money figure from a total, and
 * submit a withdrawal with bank and contact details. Each returns the repository's LiveData
 * unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetFinalMoneyResponse
import com.caldalix.eentertainment.data.net.GetWithdrawInfoResponse
import com.caldalix.eentertainment.data.repo.WithdrawActivityRepo

class WithdrawActivityViewModel : ViewModel() {

    private val repo = WithdrawActivityRepo()

    fun getWithdrawInfo(isFetch: Boolean, userId: Int): LiveData<GetWithdrawInfoResponse> {
        return repo.getWithdrawInfo(isFetch, userId)
    }

    fun getFinalMoney(isFetch: Boolean, totalMoney: Double): LiveData<GetFinalMoneyResponse> {
        return repo.getFinalMoney(isFetch, totalMoney)
    }

    fun addWithdraw(
        isFetch: Boolean,
        userId: Int,
        totalMoney: Double,
        bankCard: String,
        bank: String,
        name: String,
        phoneNum: String
    ): LiveData<BaseResponse> {
        return repo.addWithdraw(isFetch, userId, totalMoney, bankCard, bank, name, phoneNum)
    }
}
