/*
 * Fetches a paged review list from one repository and a single content item from a news-detail
 * repository. Both repositories are built together with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MdsWonderfulReview2ListActivityRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo

class MdsWonderfulReview2ListActivityViewModel : ViewModel() {

    private val repo = MdsWonderfulReview2ListActivityRepo()

    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    fun getReview(isFetch: Boolean, page: Int, pageSize: Int, userId: Int): LiveData<GetCommoncontentListResponse> {
        return repo.getReview(isFetch, page, pageSize, userId)
    }

    /**
     * Returns the full detail response of NewsDetailActivityRepo.getNews for contentId, the same
     * call MFragmentViewModel.getNews makes.
     */
    fun getIsFree(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        return newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }
}
