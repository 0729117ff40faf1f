/*
 * Backs the star fan group list by forwarding to one lazily created StarFanGroupFragmentRepo;
 * StarDetailActivityViewModel builds its own instance of the same repository for
 * isAbleCreateGroup.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetStationMastersResponse
import com.caldalix.eentertainment.data.repo.StarFanGroupFragmentRepo

class StarFanGroupFragmentViewModel : ViewModel() {
    private val repo by lazy {
        StarFanGroupFragmentRepo()
    }

    /**
     * page and pageSize go to the repository without checks.
     */
    fun getFanGroup(
            isFetch: Boolean,
            starId: Int,
            page: Int,
            pageSize: Int
    ): LiveData<GetStationMastersResponse> =
            repo.getFanGroup(isFetch, starId, page, pageSize)

    fun isAbleCreateGroup(isFetch: Boolean, userId: Int, starId: Int) =
            repo.isAbleCreateGroup(isFetch, userId, starId)
}
