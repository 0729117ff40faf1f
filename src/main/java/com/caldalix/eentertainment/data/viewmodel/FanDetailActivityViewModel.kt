/*
 * Serves a fan detail screen through two repositories, each created lazily on first use. Fan
 * detail and the star list come from FanDetailActivityRepo, while follow and unfollow go to
 * NearbyProductDetailActivityRepo. Every method returns the repository result unchanged, and no
 * state is shared between calls.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.FanDetailActivityRepo
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo

class FanDetailActivityViewModel : ViewModel() {

    private val repo by lazy { FanDetailActivityRepo() }

    private val nearbyProductDetailActivityRepo by lazy { NearbyProductDetailActivityRepo() }

    fun getFanDetail(
        isFetch: Boolean,
        userId: Int,
        currentUserId: Int
    ) = this.repo.getFanDetail(isFetch, userId, currentUserId)

    fun getStars(isFetch: Boolean) = this.repo.getStars(isFetch)

    fun followStar(
        isFetch: Boolean,
        starId: Int,
        userId: Int
    ) = this.nearbyProductDetailActivityRepo.followStar(isFetch, starId, userId)

    fun unfollowStar(
        isFetch: Boolean,
        starId: Int,
        userId: Int
    ) = this.nearbyProductDetailActivityRepo.unfollowStar(isFetch, starId, userId)
}
