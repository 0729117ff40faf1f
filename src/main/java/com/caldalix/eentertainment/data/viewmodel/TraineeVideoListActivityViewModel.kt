/*
 * Passes a screen's paged list requests and per-item detail requests straight through to two
 * repositories. It returns whatever LiveData each one gives back, without caching or changing it.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo

class TraineeVideoListActivityViewModel : ViewModel() {


    /**
     * Built lazily, unlike newsDetailActivityRepo, which is created along with the view model.
     */
    private val mediaTabbedFragmentRepo: MediaTabbedFragmentRepo by lazy {
        MediaTabbedFragmentRepo()
    }

    private val newsDetailActivityRepo: NewsDetailActivityRepo = NewsDetailActivityRepo()


    fun getNews(isFetch: Boolean, sectionName: Int, page: Int,
                pageSize: Int, userId: Int): LiveData<GetCommoncontentListResponse> {
        return this.mediaTabbedFragmentRepo.getNews(isFetch, sectionName, page, pageSize, userId)
    }

    /**
     * Calls the detail repository's getNews, so the result is the full content detail response
     * rather than a flag.
     */
    fun getIsFree(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        return this.newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }
}
