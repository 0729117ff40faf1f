/*
 * Serves a fan video screen by forwarding a paged news query to FanVideoFragmentRepo and a content
 * detail query to NewsDetailActivityRepo, returning each repo's LiveData untouched.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetUserHomePageNewsResponse
import com.caldalix.eentertainment.data.repo.FanVideoFragmentRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo

class FanVideoFragmentViewModel : ViewModel() {
    /**
     * Created lazily on the first getNews call.
     */
    private val repo by lazy { FanVideoFragmentRepo() }

    fun getNews(
        isFetch: Boolean,
        userId: Int,
        currentUserId: Int,
        contentType: Int,
        page: Int,
        pageSize: Int
    ): LiveData<GetUserHomePageNewsResponse> {
        return repo.getNews(isFetch, userId, currentUserId,contentType,page,pageSize)
    }
    /**
     * Unlike the lazy repo above, this one is built eagerly when the view model is constructed.
     */
    private val newsDetailActivityRepo = NewsDetailActivityRepo()
    /**
     * Returns the whole content detail response for contentId, fetched through the news detail
     * repo.
     */
    fun getIsFree(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        return newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }
}
