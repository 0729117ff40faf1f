/*
 * Backs a comment detail screen by passing each request to one of three repositories and returning
 * their LiveData. Comment reads and replies share one repository, created by whichever of those
 * methods is called first. Profile lookups and like/dislike use two other repositories, which the
 * lazy delegate builds on first access. Only these repository instances are kept between calls, so
 * the methods can be called in any order.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.CommentDetail
import com.caldalix.eentertainment.data.net.AddLikeRecordResponse
import com.caldalix.eentertainment.data.net.AddSecondCommentResponse
import com.caldalix.eentertainment.data.net.DelLikeRecordResponse
import com.caldalix.eentertainment.data.net.GetSecondCommentsResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.repo.CommentDetailActivityRepo
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

class CommentDetailActivityViewModel : ViewModel() {
    private var repo: CommentDetailActivityRepo? = null
    /**
     * by lazy builds each repository once, on first use, and its default mode synchronizes that
     * first build. A screen that never loads a profile or likes anything never creates them.
     */
    private val personalCenterFragmentRepo: PersonalCenterFragmentRepo by lazy { PersonalCenterFragmentRepo() }
    private val topicFragmentRepo: TopicFragmentRepo by lazy { TopicFragmentRepo() }

    fun getMainComment(isFetch: Boolean): LiveData<List<CommentDetail>> {
        if (null == repo) {
            repo = CommentDetailActivityRepo()
        }
        return repo!!.getMainComment(isFetch)
    }

    /**
     * The defaults of an empty string and zero ids are passed on unchanged, so a caller that
     * leaves them out sends those values to the repository.
     */
    fun addSecondComment(
        isFetch: Boolean,
        content: String = "",
        userId: Int = 0,
        parentId: Int = 0,
        replyUserId: Int = 0
    ): LiveData<AddSecondCommentResponse> {
        if (null == repo) {
            repo = CommentDetailActivityRepo()
        }
        return repo!!.addSecondComment(isFetch, content, userId, parentId, replyUserId)
    }

    /**
     * page and pageSize also default to 0 and reach the repository exactly as given.
     */
    fun getComment(
        isFetch: Boolean,
        parentId: Int = 0,
        userId: Int = 0,
        page: Int = 0,
        pageSize: Int = 0
    ): LiveData<GetSecondCommentsResponse> {
        if (null == repo) {
            repo = CommentDetailActivityRepo()
        }
        return repo!!.getComment(isFetch, parentId, userId, page, pageSize)
    }

    fun getPersonalInfo(
        isFetch: Boolean,
        userId: Int
    ): LiveData<GetUserInfoResponse> {
        return personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }

    fun like(
        isFetch: Boolean,
        sourceId: Int,
        userId: Int,
        source: Int
    ): LiveData<AddLikeRecordResponse> {
        return topicFragmentRepo.like(isFetch, sourceId, userId, source)
    }

    /**
     * dislike takes the same arguments as like and differs only in the repository call it makes
     * and the response type it returns.
     */
    fun dislike(
        isFetch: Boolean,
        sourceId: Int,
        userId: Int,
        source: Int
    ): LiveData<DelLikeRecordResponse> {
        return topicFragmentRepo.dislike(isFetch, sourceId, userId, source)
    }
}
