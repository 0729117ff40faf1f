/*
 * Loads news for the star home page by handing all seven arguments, in the same order, to a lazily
 * created StarHomepageFragmentRepo.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.StarHomepageFragmentRepo

//明星首页数据
class StarHomepageFragmentViewModel : ViewModel() {
    private val repo by lazy {
        StarHomepageFragmentRepo()
    }

    fun getNews(
        isFetch: Boolean, starId: Int, contentType: Int, page: Int, pageSize: Int,
        userId: Int, type: Int
    ) = repo.getNews(isFetch, starId, contentType, page, pageSize, userId, type)
}
