/*
 * Routes the renewal-fee listing, fee descriptions and VIP payment through one repository. The
 * repository is created on the first call to any of the three methods and then reused. Each method
 * returns the repository's LiveData unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.RenewalFee
import com.caldalix.eentertainment.data.net.BuildAccountLogForPayVipResponse
import com.caldalix.eentertainment.data.repo.VipRenewalFeeActivityRepo

class VipRenewalFeeActivityViewModel : ViewModel() {


    /**
     * Starts as null and is never reset. Each public method assigns it first when it is still
     * null, so the !! that follows finds it set.
     */
    private var repo: VipRenewalFeeActivityRepo? = null


    fun getRenewalFee(isFetch: Boolean, userId: Int, page: Int, pageSize: Int): LiveData<List<RenewalFee>> {
        if (null == this.repo) {
            this.repo = VipRenewalFeeActivityRepo()
        }

        return this.repo!!.getRenewalFee(isFetch, userId, page, pageSize)
    }

    fun getDescription(isFetch: Boolean): LiveData<List<RenewalFee>> {
        if (null == this.repo) {
            this.repo = VipRenewalFeeActivityRepo()
        }

        return this.repo!!.getDescription(isFetch)
    }

    fun pay(isFetch: Boolean, userId: Int, memberTypeId: Int): LiveData<BuildAccountLogForPayVipResponse> {

        if (null == this.repo) {
            this.repo = VipRenewalFeeActivityRepo()
        }

        return this.repo!!.pay(isFetch, userId, memberTypeId)

    }

}
