/*
 * Backs a fan ranking list. Ordinary and trainee rankings both come from
 * FanRankingListActivityRepo, and follow or unfollow actions go to
 * NearbyProductDetailActivityRepo, each repository built lazily on first use. Results are returned
 * exactly as the repositories give them.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.FanRankingListActivityRepo
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo

class FanRankingListActivityViewModel : ViewModel() {

    private val repo by lazy { FanRankingListActivityRepo() }

    private val nearbyProductDetailActivityRepo by lazy { NearbyProductDetailActivityRepo() }

    fun getFanRanking(
        isFetch: Boolean,
        userId: Int,
        starId: Int,
        page: Int,
        pageSize: Int
    ) = this.repo.getFanRanking(isFetch, userId, starId, page, pageSize)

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

    /**
     * Takes the same userId, starId, page and pageSize as getFanRanking and differs only in the
     * repository method it calls.
     */
    fun getTraineeFanRanking(
        isFetch: Boolean,
        userId: Int,
        starId: Int,
        page: Int,
        pageSize: Int
    ) = this.repo.getTraineeFanRanking(isFetch, userId, starId, page, pageSize)
}
