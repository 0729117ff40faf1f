/*
 * Hands a fan aid list screen paged product lists from a FansAidListActivityRepo that is created
 * on the first getFansAid call and reused afterwards.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.repo.FansAidListActivityRepo

class FansAidListActivityViewModel : ViewModel() {
    private var repo: FansAidListActivityRepo? = null

    /**
     * page and pageSize default to 0 and reach the repo as given.
     */
    fun getFansAid(isFetch: Boolean, page: Int = 0, pageSize: Int = 0): LiveData<GetProductsListResponse> {
        if (repo == null) {
            repo = FansAidListActivityRepo()
        }
        return repo!!.getFansAid(isFetch, page, pageSize)
    }

}
