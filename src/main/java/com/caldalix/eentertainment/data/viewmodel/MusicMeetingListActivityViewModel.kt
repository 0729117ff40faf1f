/*
 * Returns a paged list through a repository that getMusicMeeting creates on its first call and
 * reuses afterwards.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetProductsListResponse
import com.caldalix.eentertainment.data.repo.MusicMeetingListActivityRepo

class MusicMeetingListActivityViewModel : ViewModel() {

    private var repo: MusicMeetingListActivityRepo? = null

    /**
     * page and pageSize default to 0 when omitted and reach the repository unchanged.
     */
    fun getMusicMeeting(isFetch: Boolean, page: Int = 0, pageSize: Int = 0): LiveData<GetProductsListResponse> {
        if (repo == null)
            repo = MusicMeetingListActivityRepo()
        return repo!!.getMusicMeeting(isFetch, page, pageSize)
    }
}
