/*
 * Loads ranked pages of stars for a user, passing userId, page and pageSize straight to a
 * repository created with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.StarRankingListActivityRepo

class StarRankingListActivityViewModel : ViewModel() {
    private val repo = StarRankingListActivityRepo()

    fun getStar(isFetch: Boolean, userId: Int, page: Int, pageSize: Int) =
            repo.getStar(isFetch, userId, page, pageSize)
}
