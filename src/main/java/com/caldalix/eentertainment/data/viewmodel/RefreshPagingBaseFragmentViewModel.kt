/*
 * Exposes two news feeds to a screen as LiveData, each obtained by passing the call straight to
 * its own repository. Each repository is created on first use and then kept for the life of the
 * view model, so later calls reuse the same instance.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo
import com.caldalix.eentertainment.data.repo.RefreshPagingBaseFragmentRepo

class RefreshPagingBaseFragmentViewModel : ViewModel() {

    private var repo: RefreshPagingBaseFragmentRepo? = null
    private var mediaTabbedFragmentRepo: MediaTabbedFragmentRepo? = null

    fun getNews(isFetch: Boolean): LiveData<List<News>> {

        if (repo == null) {
            repo = RefreshPagingBaseFragmentRepo()
        }

        return repo!!.getNews(isFetch)
    }


    /**
     * This paged overload goes to the tabbed-media repository, not the one used by the other
     * getNews; every argument is passed through unchanged.
     */
    fun getNews(isFetch: Boolean, sectionName: Int, page: Int, pageSize: Int, userId: Int): LiveData<GetCommoncontentListResponse> {

        if (mediaTabbedFragmentRepo == null) {
            mediaTabbedFragmentRepo = MediaTabbedFragmentRepo()
        }

        return mediaTabbedFragmentRepo!!.getNews(isFetch, sectionName, page, pageSize, userId)
    }
}
