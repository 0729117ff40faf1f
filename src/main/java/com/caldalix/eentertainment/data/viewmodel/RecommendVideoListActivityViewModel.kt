/*
 * Loads a paged video list and the detail of a single content item for a screen. Each comes from
 * its own repo, created with the ViewModel and kept for its lifetime.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.RecommendVideoListActivityRepo

class RecommendVideoListActivityViewModel : ViewModel() {

    private val repo = RecommendVideoListActivityRepo()

    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    /**
     * page, pageSize and userId have no defaults and reach the repo exactly as given.
     */
    fun getVideo(isFetch: Boolean,
                 page: Int,
                 pageSize: Int,
                 userId: Int
    ):LiveData<GetCommoncontentListResponse>{
        return repo.getVideo(isFetch, page, pageSize, userId)
    }

    /**
     * Gets its result from NewsDetailActivityRepo.getNews with the same contentId and userId, and
     * returns that content detail response.
     */
    fun getIsFree(isFetch: Boolean,
                 contentId: Int,
                 userId: Int
    ): LiveData<GetCommoncontentDetilResponse>{
        return newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }

}
