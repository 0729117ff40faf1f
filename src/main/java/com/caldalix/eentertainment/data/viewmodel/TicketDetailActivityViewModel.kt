/*
 * Serves a ticket detail screen with two LiveData sources: order detail from an
 * OrderDetailActivityRepo and a customer-service string from an OpinionActivityRepo. Both
 * repositories are created on first use and then reused, and each call forwards its arguments
 * unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetOrderDetilResponse
import com.caldalix.eentertainment.data.repo.OpinionActivityRepo
import com.caldalix.eentertainment.data.repo.OrderDetailActivityRepo

class TicketDetailActivityViewModel : ViewModel() {

    /**
     * Null until the first getTicket call, which is the only place it is assigned.
     */
    private var repo: OrderDetailActivityRepo? = null

    /**
     * Omitted id arguments default to 0, and those zeros are sent to the repository as they are.
     */
    fun getTicket(
        isFetch: Boolean,
        orderId: Int = 0,
        type: Int = 0,
        source: Int = 0,
        userId: Int = 0
    ): LiveData<GetOrderDetilResponse> {
        if (repo == null) {
            repo = OrderDetailActivityRepo()
        }
        // The !! cannot throw here because the branch above has just assigned repo when it was
        // null.
        return repo!!.getOrderDetil(isFetch, orderId, type, source, userId)
    }

    private val opinionActivityRepo: OpinionActivityRepo by lazy {
        OpinionActivityRepo()
    }

    fun getCustomerService(isFetch: Boolean): LiveData<String> {
        return opinionActivityRepo.getCustomerService(isFetch)
    }
}
