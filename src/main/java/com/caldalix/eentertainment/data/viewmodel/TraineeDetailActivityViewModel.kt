/*
 * Gives a trainee detail screen its trainee info, follow and unfollow actions, coin balance,
 * donation and fan lookup. Each method passes its arguments unchanged to one of three repositories
 * and returns that repository's LiveData. The ViewModel keeps no state beyond those repository
 * instances. No call order is required here.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetTraineeInfoModel
import com.caldalix.eentertainment.data.net.GetTraineeInfoResponse
import com.caldalix.eentertainment.data.repo.MyCoinsActivityRepo
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo
import com.caldalix.eentertainment.data.repo.TraineeDetailActivityRepo

class TraineeDetailActivityViewModel : ViewModel() {

    /**
     * Built on first use, so only a call to getTraineeDetail, donate or getFan creates it; all
     * three share this one instance.
     */
    private val repo by lazy {
        TraineeDetailActivityRepo()
    }
    /**
     * Both followStar and unfollowStar go through this single lazily created instance.
     */
    private val nearbyProductDetailActivityRepo by lazy {
        NearbyProductDetailActivityRepo()
    }

    fun getTraineeDetail(
        isFetchFromNet: Boolean,
        userId: Int,
        traineeId: Int
    ): LiveData<GetTraineeInfoResponse> {
        return repo.getTraineeDetail(isFetchFromNet, userId, traineeId)
    }

    fun followStar(isFetchFromNet: Boolean, appTraineeId: Int, userId: Int): LiveData<BaseResponse> {

        return nearbyProductDetailActivityRepo.followStar(isFetchFromNet, appTraineeId, userId)
    }

    /**
     * Unfollowing takes a searchId rather than the appTraineeId that followStar takes, so the
     * caller has to supply that other id.
     */
    fun unfollowStar(isFetchFromNet: Boolean, searchId: Int, userId: Int): LiveData<BaseResponse> {

        return nearbyProductDetailActivityRepo.unfollowStar(isFetchFromNet, searchId, userId)
    }

    /**
     * Created only when getCoin first runs; it is used by nothing else in this class.
     */
    private val myCoinsActivityRepo by lazy {
        MyCoinsActivityRepo()
    }

    //获取虚拟币
    fun getCoin(isFetchFromNet: Boolean, userId: Int):LiveData<Int>{

        return myCoinsActivityRepo.getCoin(isFetchFromNet, userId)
    }

    //打赏
    fun donate(isFetchFromNet: Boolean, userId: Int, starId:Int, alipayCoin: Int): LiveData<BaseResponse> {

        return repo.donate(isFetchFromNet, userId, starId, alipayCoin)
    }


    fun getFan(isFetchFromNet: Boolean, userId: Int, traineeId: Int
    ): LiveData<GetTraineeInfoModel> {
        // Unlike getTraineeDetail, this returns the GetTraineeInfoModel type rather than the
        // GetTraineeInfoResponse wrapper.
        return repo.getFan(isFetchFromNet, userId, traineeId)
    }
}
