/*
 * Handles each ticket list response for the unfinished fragment by storing the total page count
 * and sending the rows to a load task.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import com.caldalix.eentertainment.data.net.GetTicketListResponse

internal class TicketOrderUnfinishedListObserver(internal val fragment: TicketOrderUnfinishedListFragment) : Observer<GetTicketListResponse> {

    override fun onChanged(getTicketListResponse: GetTicketListResponse?) {
        // Runs before the success check, so refreshing stops even on a null or failed response,
        // which changes nothing else.
        fragment.stopRefreshing()

        if (getTicketListResponse != null && getTicketListResponse.success) {
            val totalPageCount = getTicketListResponse.totalPage
            fragment.mPageController.setTotalPages(totalPageCount)

            val getTicketListModels = getTicketListResponse.data

            getTicketListModels?.let {
                TicketOrderUnfinishedLoadTask(fragment).execute(getTicketListModels)
            }
        }
    }

}
