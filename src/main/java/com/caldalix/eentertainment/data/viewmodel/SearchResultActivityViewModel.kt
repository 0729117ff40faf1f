/*
 * Serves a search results screen. The three keyword searches share one lazily created repository,
 * while getIsFree reads a content detail through a separate repository created with the view
 * model. Each method returns the repository's LiveData directly, with no caching or
 * transformation.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.SearchResult
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.SearchResultActivityRepo

class SearchResultActivityViewModel : ViewModel() {

    private val repo by lazy {
        SearchResultActivityRepo()
    }
    /**
     * Built eagerly, unlike repo, so it exists even if getIsFree is never called.
     */
    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    fun getStar(isFetch: Boolean, keyWords: String, userId: Int): LiveData<List<SearchResult>> {
        return repo.getStar(isFetch, keyWords, userId)
    }

    fun getNewMedia(isFetch: Boolean, keyWords: String, userId: Int): LiveData<List<SearchResult>> {
        return repo.getNewMedia(isFetch, keyWords, userId)
    }

    fun getShopNearby(isFetch: Boolean, keyWords: String, userId: Int): LiveData<List<SearchResult>> {
        return repo.getShopNearby(isFetch, keyWords, userId)
    }

    /**
     * Returns the whole content detail response for contentId, fetched through the news detail
     * repository's getNews; callers read the fields they need from it.
     */
    fun getIsFree(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        return newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }
}
