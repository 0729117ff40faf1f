/*
 * Backs the entertainment screen by passing content requests to one of three repositories.
 * Entertainment, activities, video, ads, stars, headlines and ads-between go to an EFragmentRepo
 * that is built lazily. Banners use a Splash2ActivityRepo that the first getBanner call creates.
 * News detail uses a NewsDetailActivityRepo. Each method passes isFetch and its other arguments
 * through unchanged and returns the repository's result.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.repo.EFragmentRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.Splash2ActivityRepo

class EFragmentViewModel : ViewModel() {

    private val repo by lazy {
        EFragmentRepo()
    }

    /**
     * Unlike the other two repos, this one is built when the view model is constructed, so it
     * exists even if getNews is never called.
     */
    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    fun getEntertainment(isFetch: Boolean, isShowStars: Boolean) = repo.getEntertainment(isFetch, isShowStars)

    fun getNewActivities(isFetch: Boolean, userId: Int) = repo.getNewActivities(isFetch, userId)

    fun getVideo(isFetch: Boolean, userId: Int) = repo.getVideo(isFetch, userId)

    fun getEAd(isFetch: Boolean, userId: Int) = repo.getEAd(isFetch, userId)

    fun getStarOnly(isFetch: Boolean, userId: Int) = repo.getStarOnly(isFetch, userId)

    /**
     * Null until getBanner first runs; getBanner assigns it then and reuses it on later calls.
     */
    private var splash2ActivityRepo: Splash2ActivityRepo? = null
    fun getBanner(isFetch: Boolean,
                  userId: Int,
                  addName: Int,
                  page: Int,
                  pageSize: Int
    ) = run {
        if (splash2ActivityRepo == null) {
            splash2ActivityRepo = Splash2ActivityRepo()
        }
        splash2ActivityRepo!!.getBanner(isFetch, userId, addName, page, pageSize)
    }

    fun getTopStar(isFetch: Boolean, userId: Int) = repo.getTopStar(isFetch, userId)

    fun getHeadline(isFetch: Boolean, userId: Int) = repo.getHeadline(isFetch, userId)

    fun getAdBetween(isFetch: Boolean, userId: Int) = repo.getAdBetween(isFetch,userId)

    /**
     * Loads a single content item's detail by contentId, not a paged list.
     */
    fun getNews(
        isFetch: Boolean,
        contentId: Int,
        userId: Int
    ): LiveData<GetCommoncontentDetilResponse> =
        newsDetailActivityRepo.getNews(isFetch, contentId, userId)

}
