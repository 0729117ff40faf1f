/*
 * Gives the star detail screen one object that forwards each call, unchanged, to one of four
 * repositories. Fan, donation, detail and sign-in calls go to StarDetailActivityRepo, the coin
 * balance to MyCoinsActivityRepo, follow and unfollow to NearbyProductDetailActivityRepo, and
 * group checks and creation to StarFanGroupFragmentRepo. Each repository is built lazily on first
 * use and then kept for the ViewModel's lifetime, so a screen that never follows a star never
 * builds that repository. The isFetch flag passes through untouched.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetStarModel
import com.caldalix.eentertainment.data.repo.MyCoinsActivityRepo
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo
import com.caldalix.eentertainment.data.repo.StarDetailActivityRepo
import com.caldalix.eentertainment.data.repo.StarFanGroupFragmentRepo

class StarDetailActivityViewModel : ViewModel() {
    private val repo by lazy {
        StarDetailActivityRepo()
    }
    private val myCoinsActivityRepo by lazy {
        MyCoinsActivityRepo()
    }
    private val nearbyProductDetailActivityRepo by lazy {
        NearbyProductDetailActivityRepo()
    }
    private val starFanGroupFragmentRepo by lazy {
        StarFanGroupFragmentRepo()
    }

    fun getFan(isFetch: Boolean, userId: Int, starId: Int): LiveData<GetStarModel> =
            repo.getFan(isFetch, userId, starId)

    fun donate(isFetch: Boolean, userId: Int, starId: Int, coinCount: Int) =
            repo.donate(isFetch, userId, starId, coinCount)

    fun getCoin(isFetch: Boolean, userId: Int): LiveData<Int> =
            myCoinsActivityRepo.getCoin(isFetch, userId)

    fun getStarDetail(isFetch: Boolean, userId: Int, starId: Int) =
            repo.getStarDetail(isFetch, userId, starId)

    /**
     * followStar and unfollowStar take starId before userId, unlike getFan and signIn, which take
     * userId first; both are Int, so a swapped order still compiles and callers must keep it.
     */
    fun followStar(isFetch: Boolean, starId: Int, userId: Int) =
            nearbyProductDetailActivityRepo.followStar(isFetch, starId, userId)

    fun unfollowStar(isFetch: Boolean, starId: Int, userId: Int): LiveData<BaseResponse> =
            nearbyProductDetailActivityRepo.unfollowStar(isFetch, starId, userId)

    fun signIn(isFetch: Boolean, userId: Int, starId: Int) = repo.signIn(isFetch, userId, starId)

    fun isAbleCreateGroup(isFetch: Boolean, userId: Int, starId: Int) =
            starFanGroupFragmentRepo.isAbleCreateGroup(isFetch, userId, starId)

    fun createGroup(isFetch: Boolean, userId: Int, starId: Int) =
            starFanGroupFragmentRepo.createGroup(isFetch, userId, starId)
}
