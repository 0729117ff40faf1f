/*
 * Supplies pay-result lists to a screen through one PayResultActivityRepo, which the first call to
 * either method creates and both methods then share.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.PayResult
import com.caldalix.eentertainment.data.repo.PayResultActivityRepo

class PayResultActivityViewModel :ViewModel(){
    private var repo: PayResultActivityRepo? = null

    fun getPayResult(isFetch: Boolean): LiveData<List<PayResult>> {
        if (repo == null) {
            repo = PayResultActivityRepo()
        }
        return repo!!.getPayResult(isFetch)
    }

    /**
     * Yields the same element type, PayResult, as getPayResult, but takes its data from the repo's
     * getProduct.
     */
    fun getProduct(isFetch: Boolean): LiveData<List<PayResult>> {
        if (repo == null) {
            repo = PayResultActivityRepo()
        }
        return repo!!.getProduct(isFetch)
    }
}
