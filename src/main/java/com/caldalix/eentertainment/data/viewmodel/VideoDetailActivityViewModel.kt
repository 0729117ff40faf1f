/*
 * Gathers the calls a video detail screen makes and spreads them over four repositories, returning
 * each repository's LiveData without changes. Joining a chat group, reading the like count and
 * adding likes go to one repository. User info, star detail, and following or unfollowing a star
 * each go to their own repository. Three of the repositories are created lazily on first use,
 * while starDetailActivityRepo is built together with the view model.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetStarResponse
import com.caldalix.eentertainment.data.net.GetUserInfoResponse
import com.caldalix.eentertainment.data.net.JoinChatGroupResponse
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo
import com.caldalix.eentertainment.data.repo.PersonalCenterFragmentRepo
import com.caldalix.eentertainment.data.repo.StarDetailActivityRepo
import com.caldalix.eentertainment.data.repo.VideoDetailActivityRepo

class VideoDetailActivityViewModel : ViewModel() {

    private val repo: VideoDetailActivityRepo by lazy {
        VideoDetailActivityRepo()
    }

    private val personalCenterFragmentRepo: PersonalCenterFragmentRepo by lazy {
        PersonalCenterFragmentRepo()
    }

    private val starDetailActivityRepo: StarDetailActivityRepo = StarDetailActivityRepo()

    private val nearbyProductDetailActivityRepo: NearbyProductDetailActivityRepo by lazy {
        NearbyProductDetailActivityRepo()
    }


    fun joinGroup(isFetch: Boolean, userId: Int, type: Int, contentId: Int, topicId: Long): LiveData<JoinChatGroupResponse> {
        return this.repo.joinGroup(isFetch, userId, type, contentId, topicId)
    }

    fun getPersonalInfo(isFetch: Boolean, userId: Int): LiveData<GetUserInfoResponse> {
        return this.personalCenterFragmentRepo.getPersonalInfo(isFetch, userId)
    }

    /**
     * The like count comes back as a plain Int wrapped in LiveData, not as a response object.
     */
    fun getLikeCount(isFetch: Boolean, contentId: Int): LiveData<Int> {
        return this.repo.getLikeCount(isFetch, contentId)
    }

    fun getStarDetail(isFetch: Boolean, userId: Int, starId: Int): LiveData<GetStarResponse> {
        return this.starDetailActivityRepo.getStarDetail(isFetch, userId, starId)
    }

    /**
     * followStar and unfollowStar share one repository and take starId before userId. That is the
     * reverse of getStarDetail, which takes userId before starId, so callers must watch the
     * argument order.
     */
    fun followStar(isFetch: Boolean, starId: Int, userId: Int): LiveData<BaseResponse> {
        return this.nearbyProductDetailActivityRepo.followStar(isFetch, starId, userId)
    }

    fun unfollowStar(isFetch: Boolean, starId: Int, userId: Int): LiveData<BaseResponse> {
        return this.nearbyProductDetailActivityRepo.unfollowStar(isFetch, starId, userId)
    }

    fun addVideoLikes(isFetch: Boolean, contentId: Int): LiveData<Int> {
        return this.repo.addVideoLikes(isFetch, contentId)
    }


}
