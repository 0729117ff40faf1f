/*
 * Fetches a page of a user's ticket orders for the given ticketType through MyOrderService and
 * publishes it in the one LiveData that getTicketOrder returns. The request is sent only when
 * isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetTicketListResponse
import com.caldalix.eentertainment.data.net.MyOrderService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketOrderUnfinishedListFragmentRepo {
    private val dataTicketOrder = MutableLiveData<GetTicketListResponse>()

    fun getTicketOrder(isFetch: Boolean, userId: Int, ticketType: Int, page: Int, pageSize: Int): LiveData<GetTicketListResponse>{
        if (isFetch)
            fetchTicketOrder(userId, ticketType, page, pageSize)
        return dataTicketOrder
    }

    private fun fetchTicketOrder(userId: Int, ticketType: Int, page: Int, pageSize: Int){
        MyOrderService.getInstance()?.getTicketList(userId, ticketType, page, pageSize)?.enqueue(object : Callback<GetTicketListResponse>{
            override fun onResponse(call: Call<GetTicketListResponse>?, response: Response<GetTicketListResponse>?) {
                // Only a non-null body is published, so an error status or a failed call leaves
                // observers on the previous list rather than null.
                response?.body()?.let { dataTicketOrder.value = it }
            }

            override fun onFailure(call: Call<GetTicketListResponse>?, t: Throwable?) {
            }
        })
    }
}
