/*
 * Gathers what a fan aid detail screen needs from four repos: content lists, fans, gifts, product
 * detail, and following or unfollowing a star. Each method forwards its arguments and returns the
 * repo's LiveData. getFan and getFanGift share one FansAidDetailActivityRepo, so whichever runs
 * first creates it and the other reuses it.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Fan
import com.caldalix.eentertainment.data.FanGift
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.net.GetProductDetilResponse
import com.caldalix.eentertainment.data.repo.ConcertDetailActivityRepo
import com.caldalix.eentertainment.data.repo.FansAidDetailActivityRepo
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo
import com.caldalix.eentertainment.data.repo.NearbyProductDetailActivityRepo

class FansAidDetailActivityViewModel : ViewModel() {
    /**
     * Stays null until first needed, so building the view model creates no repo.
     */
    private var repo: FansAidDetailActivityRepo? = null
    /**
     * Only getNearbyProductDetail creates and uses this one.
     */
    private var repoProduct: ConcertDetailActivityRepo? = null
    private val nearbyProductDetailActivityRepo by lazy { NearbyProductDetailActivityRepo() }
    private val mediaTabbedFragmentRepo by lazy { MediaTabbedFragmentRepo() }

    fun getNews(isFetch:Boolean,sectionName:Int,page:Int,pageSize:Int,userId:Int):LiveData<GetCommoncontentListResponse> {
        return mediaTabbedFragmentRepo.getNews(isFetch,sectionName, page, pageSize, userId)
    }

    /**
     * The zero defaults are forwarded as given, so a call with only isFetch sends starId, page and
     * pageSize of 0 to the repo.
     */
    fun getFan(isFetch: Boolean, starId: Int = 0, page: Int = 0, pageSize: Int = 0):
            LiveData<List<Fan>> {
        if (repo == null) {
            repo = FansAidDetailActivityRepo()
        }
        return repo!!.getFan(isFetch, starId, page, pageSize)
    }

    fun getNearbyProductDetail(isFetch: Boolean, productId: Int = 0, userId: Int = 0, version: Int = 0): LiveData<GetProductDetilResponse> {
        if (repoProduct == null) {
            repoProduct = ConcertDetailActivityRepo()
        }
        // Product detail comes from the concert detail repo, with productId, userId and version
        // passed in that order.
        return repoProduct!!.getConcertDetail(isFetch, productId, userId, version)
    }

    fun getFanGift(isFetch: Boolean, productId: Int = 0, version: Int = 0): LiveData<List<FanGift>> {
        if (repo == null) {
            repo = FansAidDetailActivityRepo()
        }
        return repo!!.getFanGift(isFetch, productId, version)
    }

    /**
     * Follow and unfollow both go through the same lazily built product repo.
     */
    fun followStar(isFetch: Boolean, starId: Int, userId: Int): LiveData<BaseResponse> {
        return nearbyProductDetailActivityRepo.followStar(isFetch, starId, userId)
    }

    fun unfollowStar(isFetch: Boolean, starId: Int, userId: Int): LiveData<BaseResponse> {
        return nearbyProductDetailActivityRepo.unfollowStar(isFetch, starId, userId)
    }
}
