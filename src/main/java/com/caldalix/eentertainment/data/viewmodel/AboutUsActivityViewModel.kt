/*
 * Passes the customer-service request to an OpinionActivityRepo, which is created lazily on first
 * use and kept for the ViewModel's life.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.OpinionActivityRepo

class AboutUsActivityViewModel:ViewModel() {
    private val opinionActivityRepo by lazy { OpinionActivityRepo() }
    fun getCustomerService(isFetch:Boolean):LiveData<String>{
        return opinionActivityRepo.getCustomerService(isFetch)
    }
}
