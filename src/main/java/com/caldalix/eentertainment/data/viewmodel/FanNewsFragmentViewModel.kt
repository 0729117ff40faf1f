/*
 * Fetches paged news for a user from a lazily created FanVideoFragmentRepo. contentType, page and
 * pageSize pass through unchanged, so the caller chooses which kind of content is loaded.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.FanVideoFragmentRepo

class FanNewsFragmentViewModel : ViewModel() {

    private val fanVideoFragmentRepo by lazy { FanVideoFragmentRepo() }

    fun getNews(
        isFetch: Boolean,
        userId: Int,
        currentUserId: Int,
        contentType: Int,
        page: Int,
        pageSize: Int
    ) = this.fanVideoFragmentRepo.getNews(isFetch, userId, currentUserId, contentType, page, pageSize)
}
