/*
 * Backs the notification list: it fetches a page of notifications, deletes one by id and loads a
 * topic, each forwarded to a single lazily created NotificationListFragmentRepo whose LiveData is
 * returned as is.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Topic
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetNotificationsListResponse
import com.caldalix.eentertainment.data.repo.NotificationListFragmentRepo

/**
 * @Describe 消息通知列表界面的ViewModel
 */
class NotificationListFragmentViewModel: ViewModel() {
    private val repo: NotificationListFragmentRepo by lazy { NotificationListFragmentRepo() }

    fun getNotification(isFetch: Boolean, userId: Int, page: Int, pageSize: Int):LiveData<GetNotificationsListResponse> {
        return repo.getNotification(isFetch, userId, page, pageSize)
    }

    fun deleteNotification(isFetch: Boolean, userId: Int, id: Int): LiveData<BaseResponse> {
        return repo.deleteNotification(isFetch, userId, id)
    }

    /**
     * Unlike the other two calls, this yields the Topic itself rather than a response wrapper.
     */
    fun getTopic(isFetch: Boolean, topicsId: Int, userId: Int): LiveData<Topic> {
        return repo.getTopic(isFetch, topicsId, userId)
    }
}
