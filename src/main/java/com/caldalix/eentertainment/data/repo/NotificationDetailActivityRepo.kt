/*
 * Fetches one notification's details and records that a user has read it, both through the station
 * service, each with its own LiveData. Each public method enqueues its request only when isFetch
 * is true and returns its holder at once. Replies land later in onResponse, and failures or null
 * bodies leave the holder unchanged.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.AddNotificationsReadLogResponse
import com.caldalix.eentertainment.data.net.GetNotificationDetailResponse
import com.caldalix.eentertainment.data.net.MyStationService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationDetailActivityRepo {

    /**
     * Both holders last as long as the repo, so a new observer gets the last reply received
     * straight away.
     */
    private val dataDetail = MutableLiveData<GetNotificationDetailResponse>()
    private val dataReadNotification = MutableLiveData<AddNotificationsReadLogResponse>()

    fun getDetail(isFetch: Boolean, userId: Int, id: Int): LiveData<GetNotificationDetailResponse> {
        if (isFetch) {
            fetchDetail(userId, id)
        }
        return dataDetail
    }

    private fun fetchDetail(userId: Int, id: Int) {
        // A null service instance skips the request, and the detail holder keeps its old value.
        MyStationService.instance?.getNotificationDetail(userId, id)
            ?.enqueue(object : Callback<GetNotificationDetailResponse> {
                override fun onFailure(call: Call<GetNotificationDetailResponse>?, t: Throwable?) {

                }

                override fun onResponse(
                    call: Call<GetNotificationDetailResponse>?,
                    response: Response<GetNotificationDetailResponse>?
                ) {
                    response?.body()?.let {
                        dataDetail.value = it
                    }
                }
            })
    }

    /**
     * This is separate from getDetail; each call with isFetch true sends a new read-log request,
     * and nothing checks for an earlier one.
     */
    fun readNotification(
        isFetch: Boolean,
        userId: Int,
        id: Int
    ): LiveData<AddNotificationsReadLogResponse> {
        if (isFetch) {
            fetchReadNotification(userId, id)
        }
        return dataReadNotification
    }

    private fun fetchReadNotification(userId: Int, id: Int) {
        MyStationService.instance?.addNotificationsReadLog(userId, id)
            ?.enqueue(object : Callback<AddNotificationsReadLogResponse> {
                override fun onFailure(call: Call<AddNotificationsReadLogResponse>?, t: Throwable?) {

                }

                override fun onResponse(
                    call: Call<AddNotificationsReadLogResponse>?,
                    response: Response<AddNotificationsReadLogResponse>?
                ) {
                    response?.body()?.let {
                        dataReadNotification.value = it
                    }
                }
            })
    }

}
