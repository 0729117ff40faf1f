/*
 * Lists a user's items through one repository and deletes them through a second repository. Each
 * repository is created by hand the first time its method is called.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetMyProductsListResponse
import com.caldalix.eentertainment.data.repo.ManageAidListActivityRepo
import com.caldalix.eentertainment.data.repo.ManageProductActivityRepo

class ManageAidListActivityViewModel : ViewModel() {

    /**
     * Null until getManageAid first runs; delete never touches it.
     */
    private var repo: ManageAidListActivityRepo? = null

    private var manageProductActivityRepo: ManageProductActivityRepo? = null

    fun getManageAid(isFetch: Boolean, userId: Int = 0, page: Int = 0, pageSize: Int = 0): LiveData<GetMyProductsListResponse> {
        if (repo == null)
            repo = ManageAidListActivityRepo()
        return repo!!.getManageAid(isFetch, userId, page, pageSize)
    }

    /**
     * Deletion goes to the product repository, not the one used for listing. The ids arrive as a
     * single string, empty by default, and userId is 0 when omitted.
     */
    fun delete(isFetch: Boolean, userId: Int = 0, ids: String = ""): LiveData<BaseResponse> {
        if (manageProductActivityRepo == null)
            manageProductActivityRepo = ManageProductActivityRepo()
        return manageProductActivityRepo!!.delete(isFetch, userId, ids)
    }
}
