/*
 * Serves the notification detail screen: getDetail loads a notification and readNotification sends
 * the read request, both through one NotificationDetailActivityRepo and both keyed by user and
 * notification id.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddNotificationsReadLogResponse
import com.caldalix.eentertainment.data.net.GetNotificationDetailResponse
import com.caldalix.eentertainment.data.repo.NotificationDetailActivityRepo

/**
 * @Describe 通知详情界面的ViewModel
 */
class NotificationDetailActivityViewModel: ViewModel() {
    /**
     * Built by lazy on the first of either call, then shared by both.
     */
    private val repo: NotificationDetailActivityRepo by lazy { NotificationDetailActivityRepo() }

    fun getDetail(isFetch: Boolean, userId: Int, id: Int): LiveData<GetNotificationDetailResponse> {
        return repo.getDetail(isFetch, userId, id)
    }

    fun readNotification(isFetch: Boolean, userId: Int, id: Int): LiveData<AddNotificationsReadLogResponse> {
        return repo.readNotification(isFetch, userId, id)
    }
}
