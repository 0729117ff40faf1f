/*
 * Backs a topic detail screen by routing calls to four repositories: comments to
 * NewsDetailActivityRepo, like and dislike to TopicFragmentRepo, user info to
 * PersonalCenterFragmentRepo and notification read logging to NotificationDetailActivityRepo. Each
 * repository is created lazily on its first use and reused afterward, so a repository whose
 * methods are never called is never built. Every method returns the repository's LiveData directly
 * and keeps no state of its own.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.AddFirstCommentResponse
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.AddNotificationsReadLogResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetFirstCommentsResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.NotificationDetailActivityRepo
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

class TopicDetailActivityViewModel : ViewModel() {

    private val newsDetailActivityRepo: NewsDetailActivityRepo by lazy {
        NewsDetailActivityRepo()
    }

    /**
     * Posts a new top-level comment, passing content as given with no trimming or empty check at
     * this level.
     */
    fun addFirstComment(
        isFetch: Boolean,
        content: String,
        userId: Int,
        contentId: Int,
        commentType: Int
    ): LiveData<AddFirstCommentResponse> {
        return newsDetailActivityRepo.addFirstComment(isFetch, content, userId, contentId, commentType)
    }

    /**
     * All id and paging arguments default to 0, so getComment(isFetch) asks the repository for
     * contentId 0, page 0 and pageSize 0.
     */
    fun getComment(
        isFetch: Boolean,
        contentId: Int = 0,
        commentType: Int = 0,
        userId: Int = 0,
        page: Int = 0,
        pageSize: Int = 0
    ): LiveData<GetFirstCommentsResponse> {
        return newsDetailActivityRepo.getComment(
            isFetch,
            contentId,
            commentType,
            userId,
            page,
            pageSize
        )
    }


    private val topicFragmentRepo: TopicFragmentRepo by lazy {
        TopicFragmentRepo()
    }

    /**
     * like and dislike take the same four arguments in the same order, so a toggle can reuse one
     * set of values for either call.
     */
    fun like(isFetch: Boolean, sourceId: Int, userId: Int, source: Int): LiveData<AddLikeRecordResponse> {
        return topicFragmentRepo.like(isFetch, sourceId, userId, source)
    }

    fun dislike(isFetch: Boolean, sourceId: Int, userId: Int, source: Int): LiveData<DelLikeRecordResponse> {
        return topicFragmentRepo.dislike(isFetch, sourceId, userId, source)
    }

    private val personalCenterFragmentRepo: PersonalCenterFragmentRepo by lazy {
        PersonalCenterFragmentRepo()
    }

    /**
     * Fetches the profile for userId through the personal-center repository.
     */
    fun getPersonalInfo(isFetch: Boolean, userId: Int): LiveData<GetUserInfoResponse> {
        return personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }


    private val notificationDetailActivityRepo: NotificationDetailActivityRepo by lazy {
        NotificationDetailActivityRepo()
    }

    /**
     * Records a read log for notification id on behalf of userId.
     */
    fun readNotification(isFetch: Boolean, userId: Int, id: Int): LiveData<AddNotificationsReadLogResponse> {
        return notificationDetailActivityRepo.readNotification(isFetch, userId, id)
    }
}
