/*
 * Serves the recharge screen's option list and submits a coin purchase. Both go through one
 * RechargeActivityRepo, which is created by whichever method runs first.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Recharge
import com.caldalix.eentertainment.data.net.BuildAccountLogForBuyHitCoinResponse
import com.caldalix.eentertainment.data.repo.RechargeActivityRepo

class RechargeActivityViewModel :ViewModel(){

    private var repo: RechargeActivityRepo? = null

    fun getRecharge(isFetch: Boolean): LiveData<List<Recharge>> {
        if (repo == null) {
            repo = RechargeActivityRepo()
        }
        return repo!!.getRecharge(isFetch)
    }

    /**
     * Passes userId and iconCount straight to the shared repo and returns its
     * BuildAccountLogForBuyHitCoinResponse LiveData.
     */
    fun submit(isFetch: Boolean,userId: Int,iconCount: Int): LiveData<BuildAccountLogForBuyHitCoinResponse> {
        if (repo == null) {
            repo = RechargeActivityRepo()
        }
        return repo!!.submit(isFetch,userId,iconCount)
    }
}
