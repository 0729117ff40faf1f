/*
 * Fetches a paged order list for one user by forwarding the filter and paging values to an
 * OrderListAllFragmentRepo that the first getOrder call creates.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetOrderListResponse
import com.caldalix.eentertainment.data.repo.OrderListAllFragmentRepo

class OrderListAllFragmentViewModel : ViewModel() {

    private var repo: OrderListAllFragmentRepo? = null

    fun getOrder(
        isFetch: Boolean, userId: Int = 0,orderstatus: Int = 0, userType: Int = 0,
        page: Int=0,
        pageSize:Int=0
    ): LiveData<GetOrderListResponse> {
        // Omitted filters and paging values reach the repo as zero. The repo is built here once
        // and reused.
        if (repo == null) {
            repo = OrderListAllFragmentRepo()
        }
        return repo!!.getOrder(isFetch,userId,orderstatus,userType,page,pageSize)
    }

}
