/*
 * Gathers the calls the news detail screen makes (loading the article and its comments, posting a
 * comment, liking, ordering, reading user info and marking a notification read) and hands each to
 * one of five repos, returning that repo's LiveData unchanged. The article, the comment list and
 * the new comment share one NewsDetailActivityRepo, created by whichever of those calls comes
 * first, and ordering has its own repo made on first use. The topic and personal-center repos are
 * built lazily, while the notification repo is built with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddFirstCommentResponse
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.AddNotificationsReadLogResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GenerateOrderResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetFirstCommentsResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.NotificationDetailActivityRepo
import com.caldalix.eentertainment.data.repo.OrderConfirmActivityRepo
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

/**
 * @Describe 资讯详情界面的ViewModel
 */
class NewsDetailActivityViewModel: ViewModel() {
    /**
     * Shared by getNews, getComment and addFirstComment; for example, if getComment runs first it
     * creates this repo, and a later getNews reuses the same instance.
     */
    private var repo: NewsDetailActivityRepo? = null
    private val topicFragmentRepo: TopicFragmentRepo by lazy { TopicFragmentRepo() }
    private val personalCenterFragmentRepo: PersonalCenterFragmentRepo by lazy { PersonalCenterFragmentRepo() }
    /**
     * Unlike the two lazy fields above, this repo is constructed as soon as the ViewModel is, even
     * if readNotification is never called.
     */
    private val notificationDetailActivityRepo: NotificationDetailActivityRepo = NotificationDetailActivityRepo()
    /**
     * Set on the first createOrder call and kept apart from repo, so ordering never creates or
     * touches the news repo.
     */
    private var orderConfirmActivityRepo: OrderConfirmActivityRepo? = null

    fun getNews(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        return if (repo == null) {
            repo = NewsDetailActivityRepo()
            repo!!.getNews(isFetch, contentId, userId)
        } else {
            repo?.getNews(isFetch, contentId, userId) ?: throw NullPointerException()
        }
    }

    /**
     * Omitted arguments are sent as 0, including page and pageSize.
     */
    fun getComment(isFetch: Boolean, contentId:Int=0, commentType:Int=0, userId:Int=0, page:Int=0, pageSize:Int=0): LiveData<GetFirstCommentsResponse> {
        return if (repo == null) {
            repo = NewsDetailActivityRepo()
            repo!!.getComment(isFetch, contentId, commentType, userId, page, pageSize)
        } else {
            repo?.getComment(isFetch, contentId, commentType, userId, page, pageSize) ?: throw NullPointerException()
        }
    }

    /**
     * ids defaults to an empty string and every numeric field to 0 when not given.
     */
    fun createOrder(isFetch: Boolean, ids: String = "", version: Int = 0, id: Int = 0, source: Int = 0,
                    count: Int = 0, type: Int = 0, userId: Int = 0, addressId: Int = 0) : LiveData<GenerateOrderResponse> {
        return if (orderConfirmActivityRepo == null) {
            orderConfirmActivityRepo = OrderConfirmActivityRepo()
            orderConfirmActivityRepo!!.createOrder(isFetch, ids, version, id, source, count, type, userId, addressId)
        } else {
            orderConfirmActivityRepo?.createOrder(isFetch, ids, version, id, source, count, type, userId, addressId) ?: throw NullPointerException()
        }
    }

    fun addFirstComment(isFetch: Boolean, content :String = "", userId:Int = 0, contentId:Int = 0, commentType:Int = 0): LiveData<AddFirstCommentResponse> {
        return if (repo == null) {
            repo = NewsDetailActivityRepo()
            repo!!.addFirstComment(isFetch, content, userId, contentId, commentType)
        } else {
            repo?.addFirstComment(isFetch, content, userId, contentId, commentType) ?: throw NullPointerException()
        }
    }

    /**
     * like and dislike both go through the same lazily built TopicFragmentRepo, so the first of
     * either call creates it.
     */
    fun like(isFetch: Boolean, sourceId: Int, userId: Int, source: Int): LiveData<AddLikeRecordResponse> {
        return topicFragmentRepo.like(isFetch, sourceId, userId, source)
    }

    fun dislike(isFetch: Boolean, sourceId: Int, userId: Int, source: Int): LiveData<DelLikeRecordResponse> {
        return topicFragmentRepo.dislike(isFetch, sourceId, userId, source)
    }

    fun getPersonalInfo(isFetch: Boolean, userId: Int): LiveData<GetUserInfoResponse> {
        return personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }

    fun readNotification(isFetch: Boolean, userId: Int, id: Int): LiveData<AddNotificationsReadLogResponse> {
        return notificationDetailActivityRepo.readNotification(isFetch, userId, id)
    }
}
