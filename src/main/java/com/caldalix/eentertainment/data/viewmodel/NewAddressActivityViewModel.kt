/*
 * Saves a delivery address by forwarding every field to a NewAddressActivityRepo and returning
 * that repo's LiveData<BaseResponse> for the screen to observe.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.NewAddressActivityRepo

/**
 * @Describe 新增收货地址界面的ViewModel
 */
class NewAddressActivityViewModel: ViewModel() {
    /**
     * Created on the first saveAddress call and reused by later calls for the life of this
     * ViewModel.
     */
    private var repo: NewAddressActivityRepo? = null

    /**
     * Parameters left out reach the repo as 0 or an empty string.
     */
    fun saveAddress(isFetch: Boolean, id: Int = 0, userId:Int = 0, userName: String = "", receiver:String = "", phone: String = "",
              province: String = "", city:String="", county:String="", detailedAddress:String="", isDefault:Int=0): LiveData<BaseResponse> {
        return if (repo == null) {
            repo = NewAddressActivityRepo()
            repo!!.saveAddress(isFetch, id, userId, userName, receiver, phone, province, city, county, detailedAddress, isDefault)
        } else {
            repo?.saveAddress(isFetch, id, userId, userName, receiver, phone, province, city, county, detailedAddress, isDefault) ?: throw NullPointerException()
        }
    }
}
