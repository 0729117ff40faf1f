/*
 * Loads one page of news for a section by passing section, page, page size and user to a
 * MediaTabbedFragmentRepo and returning its LiveData.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo

/**
 * @Describe 资讯界面的ViewModel
 */
class NewsFragmentViewModel: ViewModel() {
    /**
     * Null until getNews first runs; that call builds the repo, and every later call reuses it.
     */
    private var mediaTabbedFragmentRepo: MediaTabbedFragmentRepo? = null

    fun getNews(isFetch: Boolean, sectionName: Int, page:Int, pageSize:Int, userId:Int): LiveData<GetCommoncontentListResponse> {
        return if (mediaTabbedFragmentRepo == null) {
            mediaTabbedFragmentRepo = MediaTabbedFragmentRepo()
            mediaTabbedFragmentRepo!!.getNews(isFetch, sectionName, page, pageSize, userId)
        } else {
            mediaTabbedFragmentRepo?.getNews(isFetch, sectionName, page, pageSize, userId) ?: throw NullPointerException()
        }
    }
}
