/*
 * Forwards paged fan requests for a star, with page and pageSize passed through unchanged, to a
 * repository built eagerly at construction.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.FanAidListActivityRepo

class FanAidListActivityViewModel : ViewModel() {

    private val repo = FanAidListActivityRepo()

    fun getFan(
        isFetch: Boolean,
        starId: Int,
        page: Int,
        pageSize: Int
    ) = this.repo.getFan(isFetch, starId, page, pageSize)
}
