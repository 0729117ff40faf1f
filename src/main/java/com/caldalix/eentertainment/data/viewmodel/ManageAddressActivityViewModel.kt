/*
 * Passes address list, set-default and delete requests straight to one shared repository and
 * returns its LiveData.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Address
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.ManageAddressActivityRepo

class ManageAddressActivityViewModel : ViewModel() {

    /**
     * Null until the first of the three methods runs. Each method creates it if needed, so a
     * single instance then serves all later calls for the ViewModel's lifetime.
     */
    private var repo: ManageAddressActivityRepo? = null
    /**
     * userId and the other Int arguments default to 0 when the caller omits them, and that zero is
     * passed on as is.
     */
    fun getAddress(isFetch: Boolean, userId: Int = 0): LiveData<List<Address>> {
        if (repo == null)
            repo = ManageAddressActivityRepo()
        return repo!!.getAddress(isFetch, userId)
    }

    fun setDefault(isFetch: Boolean, userId: Int = 0, id: Int = 0, type: Int = 0): LiveData<BaseResponse> {
        if (repo == null)
            repo = ManageAddressActivityRepo()
        return repo!!.setDefault(isFetch, userId, id, type)
    }

    fun delete(isFetch: Boolean, userId: Int = 0, id: Int = 0): LiveData<BaseResponse> {
        if (repo == null)
            repo = ManageAddressActivityRepo()
        return repo!!.delete(isFetch, userId, id)
    }
}
