/*
 * Backs a trainee ranking list with paged trainee data and follow or unfollow actions. Both
 * repositories are created lazily, and every method returns the repository's LiveData unchanged.
 * No state is kept between calls.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetAppTraineeListResponse
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo
import com.caldalix.eentertainment.data.repo.TraineeRankingListActivityRepo

class TraineeRankingListActivityViewModel : ViewModel() {

    private val repo by lazy {
        TraineeRankingListActivityRepo()
    }
    private val nearbyProductDetailActivityRepo by lazy {
       NearbyProductDetailActivityRepo()
    }

    /**
     * The arguments are forwarded in exactly the order pageNo, pageSize, userId, branchId, so any
     * change to the repository's signature must keep this order in step.
     */
    fun getTraineeList(isFetchFromNet: Boolean,pageNo: Int, pageSize: Int,userId: Int,branchId:Int ): LiveData<GetAppTraineeListResponse> {
        return repo.getTraineeList(isFetchFromNet, pageNo, pageSize,userId,branchId)
    }

    fun followStar(isFetchFromNet: Boolean, appTraineeId: Int, userId: Int): LiveData<BaseResponse> {

        return nearbyProductDetailActivityRepo.followStar(isFetchFromNet, appTraineeId, userId)
    }

    /**
     * Unfollow is keyed by searchId, not the appTraineeId used by followStar, so the list has to
     * keep both ids for each row.
     */
    fun unfollowStar(isFetchFromNet: Boolean, searchId: Int, userId: Int): LiveData<BaseResponse> {

        return nearbyProductDetailActivityRepo.unfollowStar(isFetchFromNet, searchId, userId)
    }
}
