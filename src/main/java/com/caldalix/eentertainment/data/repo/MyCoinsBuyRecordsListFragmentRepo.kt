/*
 * Exposes a LiveData list of buy records. getBuyRecord returns the same holder on every call and
 * calls fetchBuyRecord only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.BuyRecord

class MyCoinsBuyRecordsListFragmentRepo {
    private val dataBuyRecord = MutableLiveData<List<BuyRecord>>()

    fun getBuyRecord(isFetch: Boolean): LiveData<List<BuyRecord>> {
        if (isFetch)
            fetchBuyRecord()
        return dataBuyRecord
    }

    private fun fetchBuyRecord() {

    }
}
