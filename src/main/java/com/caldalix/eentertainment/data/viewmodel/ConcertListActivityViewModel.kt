/*
 * Supplies paged concert lists by passing getConcert to a ConcertListActivityRepo that is created
 * on the first call and reused afterwards.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.ConcertListActivityRepo

class ConcertListActivityViewModel : ViewModel() {

    private var repo: ConcertListActivityRepo? = null

    /**
     * page and pageSize default to 0 and reach the repo unchanged.
     */
    fun getConcert(
        isFetch: Boolean, page: Int = 0, pageSize: Int = 0
    ) = run {
        if (repo == null) {
            repo = ConcertListActivityRepo()
        }
        repo!!.getConcert(isFetch, page, pageSize)
    }

}
