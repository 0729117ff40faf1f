/*
 * Exposes two LiveData queries for a star's video screen by passing each call's arguments
 * unchanged to one of two repositories kept for the ViewModel's lifetime. getNews goes to a
 * StarHomepageFragmentRepo, and getIsFree goes to a NewsDetailActivityRepo. Neither method holds
 * results of its own, so callers observe whatever LiveData the repository returns.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.StarHomepageFragmentRepo

class StarVideoFragmentViewModel : ViewModel() {

    /**
     * Created on the first getNews call, then reused for every later call on this ViewModel.
     */
    private val starHomepageFragmentRepo: StarHomepageFragmentRepo by lazy {
        StarHomepageFragmentRepo()
    }

    fun getNews(
        isFetch: Boolean,
        starId: Int,
        contentType: Int,
        page: Int,
        pageSize: Int,
        userId: Int,
        type: Int
    ): LiveData<GetStarNewsResponse> {
        return starHomepageFragmentRepo.getNews(
            isFetch,
            starId,
            contentType,
            page,
            pageSize,
            userId,
            type
        )
    }

    /**
     * Built eagerly when the ViewModel is constructed, unlike the lazy repository above.
     */
    private val newsDetailActivityRepo: NewsDetailActivityRepo = NewsDetailActivityRepo()

    fun getIsFree(
        isFetch: Boolean,
        contentId: Int,
        userId: Int
    ): LiveData<GetCommoncontentDetilResponse> {
        // Returns the repository's content-detail response, with the three arguments passed in the
        // order they arrive.
        return newsDetailActivityRepo.getNews(isFetch, contentId,userId)
    }

}
