/*
 * Exposes two LiveData queries to a screen: a paged branch video listing and a single content
 * detail. Each is forwarded unchanged to one of two repositories, both created eagerly with the
 * view model. No other state is kept here.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetBranchNewsResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.repo.AreaVideoListActivityRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo

class AreaVideoListActivityViewModel:ViewModel() {
    private val repo = AreaVideoListActivityRepo()
    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    fun getVideo(
        isFetch: Boolean,
        branchId: Int,
        page: Int,
        pageSize: Int,
        userId: Int,
        type: Int
    ): LiveData<GetBranchNewsResponse?> = repo.getVideo(isFetch, branchId,page, pageSize,userId, type)

    /**
     * Returns the full content detail from NewsDetailActivityRepo.getNews rather than a boolean.
     */
    fun getIsFree(
        isFetch: Boolean,
        contentId: Int,
        userId: Int
    ): LiveData<GetCommoncontentDetilResponse> = newsDetailActivityRepo.getNews(isFetch, contentId, userId)
}
