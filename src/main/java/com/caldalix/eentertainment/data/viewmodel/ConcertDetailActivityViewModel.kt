/*
 * Serves concert detail, tickets, stars, news and customer-service data to a screen by passing
 * each call to one of three repositories and returning what that repository returns. The
 * ConcertDetailActivityRepo is created by whichever of getStar, getConcertDetail or
 * getConcertTicket runs first and is then shared by all three. The news and opinion repositories
 * are built lazily on first access. No result is stored here, and isFetch is passed straight
 * through on every call.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.ConcertDetailActivityRepo
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo
import com.caldalix.eentertainment.data.repo.OpinionActivityRepo

class ConcertDetailActivityViewModel : ViewModel() {

    /**
     * Null until first needed; each of the three concert methods assigns it when null before the
     * !! dereference.
     */
    private var repo: ConcertDetailActivityRepo? = null

    private val mediaTabbedFragmentRepo by lazy {
        MediaTabbedFragmentRepo()
    }

    /**
     * Returns the list repository's LiveData for one page of news, selected by section, page, size
     * and user.
     */
    fun getNews(
        isFetch: Boolean,
        sectionName: Int,
        page: Int,
        pageSize: Int,
        userId: Int
    ): LiveData<GetCommoncontentListResponse> =
        mediaTabbedFragmentRepo.getNews(isFetch, sectionName, page, pageSize, userId)


    fun getStar(
        isFetch: Boolean
    ) = run {
        if (repo == null) {
            repo = ConcertDetailActivityRepo()
        }
        repo!!.getStar(isFetch)
    }

    /**
     * productId, userId and version default to 0 and reach the repo unchanged, so any meaning of 0
     * is decided there.
     */
    fun getConcertDetail(
        isFetch: Boolean,
        productId: Int = 0,
        userId:Int  = 0,
        version: Int = 0
    ) = run {
        if (repo == null) {
            repo = ConcertDetailActivityRepo()
        }
        repo!!.getConcertDetail(isFetch, productId, userId,version)
    }

    fun getConcertTicket(
        isFetch: Boolean,
        productId: Int = 0,
        version: Int = 0
    ) = run {
        if (repo == null) {
            repo = ConcertDetailActivityRepo()
        }
        repo!!.getConcertTicket(isFetch, productId, version)
    }


    private val opinionActivityRepo by lazy {
        OpinionActivityRepo()
    }

    fun getCustomerService(isFetch: Boolean) = opinionActivityRepo.getCustomerService(isFetch)

}
