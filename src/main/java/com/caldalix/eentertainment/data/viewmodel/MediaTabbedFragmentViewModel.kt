/*
 * Fetches banner ads through Splash2ActivityRepo.getBanner, the same call MFragmentViewModel
 * makes. It keeps its own repository instance, created on the first getBanner call and kept
 * afterwards.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.repo.Splash2ActivityRepo

class MediaTabbedFragmentViewModel : ViewModel() {

    private var splash2ActivityRepo: Splash2ActivityRepo? = null

    fun getBanner(isFetch: Boolean, userId: Int, addName: Int, page: Int, pageSize: Int): LiveData<GetAdsForAppResponse> {
        if (splash2ActivityRepo == null)
            splash2ActivityRepo = Splash2ActivityRepo()
        return splash2ActivityRepo!!.getBanner(isFetch, userId, addName, page, pageSize)
    }
}
