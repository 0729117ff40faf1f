/*
 * Backs a screen that lists stars for topic selection, forwarding both queries to one repository
 * created along with the view model.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.repo.SelectTopicStarListActivityRepo

class SelectTopicStarListActivityViewModel : ViewModel() {

    private val repo = SelectTopicStarListActivityRepo()

    /**
     * Yields a ready list of stars, whereas the unfollowed query below takes paging arguments and
     * yields a raw response.
     */
    fun getFollowedStar(isFetch: Boolean, userId: Int, relatedType: Int, starName: String): LiveData<List<SelectTopicStar>> {
        return repo.getFollowedStar(isFetch, userId, relatedType, starName)
    }

    /**
     * The caller must unpack the BaseResponse itself; page and pageSize pass through untouched.
     */
    fun getUnfollowedStar(isFetch: Boolean, userId: Int, page: Int, pageSize: Int, relatedType: Int, trainneName: String): LiveData<BaseResponse> {
        return repo.getUnfollowedStar(isFetch, userId, page, pageSize, relatedType, trainneName)
    }
}
