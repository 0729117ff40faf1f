/*
 * Loads star news through its own lazily created StarHomepageFragmentRepo, the same repository
 * type StarHomepageFragmentViewModel uses, so both screens get news by one call with the same
 * seven arguments.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.repo.StarHomepageFragmentRepo

//明星数据
class StarNewsFragmentViewModel : ViewModel() {
    private val starHomepageFragmentRepo by lazy {
        StarHomepageFragmentRepo()
    }

    /**
     * The declared return type fixes the result as LiveData<GetStarNewsResponse>, which
     * StarHomepageFragmentViewModel leaves inferred.
     */
    fun getNews(
            isFetch: Boolean,
            starId: Int,
            contentType: Int,
            page: Int,
            pageSize: Int,
            userId: Int,
            type: Int): LiveData<GetStarNewsResponse> =
            starHomepageFragmentRepo.getNews(isFetch, starId, contentType, page, pageSize, userId, type)
}
