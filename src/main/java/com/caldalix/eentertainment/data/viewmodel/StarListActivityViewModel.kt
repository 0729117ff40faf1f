/*
 * Loads pages of the star list through a repository that getStar creates on its first call and
 * reuses on every later call.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetStarListResponse
import com.caldalix.eentertainment.data.repo.StarListActivityRepo

class StarListActivityViewModel : ViewModel() {
    private var repo: StarListActivityRepo? = null

    /**
     * page and pageSize default to 0 when omitted, and 0 is passed on to the repository as is.
     */
    fun getStar(
        isFetch: Boolean,
        page: Int = 0,
        pageSize: Int = 0
    ): LiveData<GetStarListResponse> {
        if (repo == null) {
            repo = StarListActivityRepo()
        }
        return repo!!.getStar(isFetch, page, pageSize)
    }
}
