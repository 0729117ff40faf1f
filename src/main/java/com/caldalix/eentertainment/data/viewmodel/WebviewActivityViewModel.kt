/*
 * Loads a page of news for a web view screen by delegating to the media-tab repository, which is
 * built lazily on the first call. All five arguments pass through unchanged, and the repository's
 * LiveData is returned.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo

class WebviewActivityViewModel : ViewModel() {

    private val mediaTabbedFragmentRepo by lazy { MediaTabbedFragmentRepo() }

    fun getNews(
        isFetch: Boolean,
        sectionName: Int,
        page: Int,
        pageSize: Int,
        userId: Int
    ): LiveData<GetCommoncontentListResponse> {
        return mediaTabbedFragmentRepo.getNews(isFetch, sectionName, page, pageSize, userId)
    }
}
