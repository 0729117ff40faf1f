/*
 * Loads banner ads for the splash screen through one repository created with the view model.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.repo.Splash2ActivityRepo

class Splash2ActivityViewModel : ViewModel() {

    private var repo = Splash2ActivityRepo()

    /**
     * Paged banner query; userId, addName, page and pageSize go to the repository unchanged.
     */
    fun getBanner(isFetch: Boolean, userId: Int, addName: Int, page: Int, pageSize: Int): LiveData<GetAdsForAppResponse> {
        return repo.getBanner(isFetch, userId, addName, page, pageSize)
    }

    /**
     * Needs no user or paging arguments, yet returns the same response type as getBanner.
     */
    fun getBanner2(isFetch: Boolean): LiveData<GetAdsForAppResponse> {
        return repo.getBanner2(isFetch)
    }
}
