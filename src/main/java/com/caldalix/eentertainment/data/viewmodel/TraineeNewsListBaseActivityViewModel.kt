/*
 * Supplies a trainee news list with pages of a section's content and one item's detail, each taken
 * from a separate repository's LiveData.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo

class TraineeNewsListBaseActivityViewModel : ViewModel() {

    private val mediaTabbedFragmentRepo by lazy {
        MediaTabbedFragmentRepo()
    }

    /**
     * Unlike mediaTabbedFragmentRepo, this is created as soon as the ViewModel is constructed,
     * even when getIsFree is never called.
     */
    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    fun getNews(isFetchFromNet: Boolean, sectionId: Int, page: Int, pageSize:Int, userId: Int): LiveData<GetCommoncontentListResponse> {

        return mediaTabbedFragmentRepo.getNews(isFetchFromNet, sectionId, page, pageSize, userId)
    }

    fun getIsFree(isFetchFromNet: Boolean, newsId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {

        // Returns the repository's detail response for the single newsId; the caller reads that
        // result.
        return newsDetailActivityRepo.getNews(isFetchFromNet, newsId, userId)
    }

}
