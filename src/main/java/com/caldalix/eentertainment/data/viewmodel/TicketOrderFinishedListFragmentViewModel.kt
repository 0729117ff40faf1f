/*
 * Supplies one LiveData of ticket orders for a finished-orders list. It delegates to a
 * TicketOrderUnfinishedListFragmentRepo that is created on the first call and kept afterward, and
 * all arguments pass through unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetTicketListResponse
import com.caldalix.eentertainment.data.repo.TicketOrderUnfinishedListFragmentRepo

class TicketOrderFinishedListFragmentViewModel : ViewModel() {

    private var repo: TicketOrderUnfinishedListFragmentRepo? = null

    /**
     * Omitted user, ticket type, page and page-size arguments default to 0 and are forwarded as 0.
     */
    fun getTicketOrder(
        isFetch: Boolean,
        userId: Int = 0,
        ticketType: Int = 0,
        page: Int = 0,
        pageSize: Int = 0

    ): LiveData<GetTicketListResponse> {
        if (repo == null) {
            repo = TicketOrderUnfinishedListFragmentRepo()
        }
        // repo is non-null at this point, because the branch above assigns it on the first call.
        return repo!!.getTicketOrder(isFetch, userId, ticketType, page, pageSize)
    }

}
