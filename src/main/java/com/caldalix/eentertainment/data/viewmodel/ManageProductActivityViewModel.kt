/*
 * Routes a paged product listing and a delete request to one repository. That repository is
 * created on the first call to either method and kept for the ViewModel's lifetime.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetMyProductsListResponse
import com.caldalix.eentertainment.data.repo.ManageProductActivityRepo

class ManageProductActivityViewModel : ViewModel() {

    private var repo: ManageProductActivityRepo? = null

    /**
     * page and pageSize default to 0 and are passed on unchanged; what 0 means is decided by the
     * repository.
     */
    fun getManageProduct(isFetch: Boolean, userId: Int = 0, page: Int = 0, pageSize: Int = 0): LiveData<GetMyProductsListResponse> {
        if (repo == null)
            repo = ManageProductActivityRepo()
        return repo!!.getManageProduct(isFetch, userId, page, pageSize)
    }

    fun delete(isFetch: Boolean, userId: Int = 0, ids: String = ""): LiveData<BaseResponse> {
        if (repo == null)
            repo = ManageProductActivityRepo()
        return repo!!.delete(isFetch, userId, ids)
    }
}
