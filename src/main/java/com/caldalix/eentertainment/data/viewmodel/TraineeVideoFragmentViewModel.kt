/*
 * Forwards a screen's requests to two repositories and returns their LiveData unchanged, holding
 * no results and adding no logic of its own. The paged listing goes to one repository, and the
 * single-item detail goes to the other.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.StarHomepageFragmentRepo

class TraineeVideoFragmentViewModel : ViewModel() {

    /**
     * Created through lazy on first access, so it is never built if only getIsFree is called.
     */
    private val starHomepageFragmentRepo: StarHomepageFragmentRepo by lazy {
        StarHomepageFragmentRepo()
    }
    private val newsDetailActivityRepo: NewsDetailActivityRepo = NewsDetailActivityRepo()


    fun getNews(isFetch: Boolean, starId: Int, contentType: Int,
                page: Int, pageSize: Int, userId: Int,
                type: Int): LiveData<GetStarNewsResponse> {
        return this.starHomepageFragmentRepo.getNews(isFetch, starId, contentType, page, pageSize, userId, type)
    }

    fun getIsFree(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse> {
        return this.newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }
}
