/*
 * Forwards a version query and its isFetch flag to a repository built with the ViewModel, and
 * returns that repository's LiveData unchanged.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetLatestVersionModel
import com.caldalix.eentertainment.data.repo.Main2ActivityRepo

class Main2ActivityViewModel : ViewModel() {

    private val repo = Main2ActivityRepo()

    fun getVersion(isFetch: Boolean): LiveData<GetLatestVersionModel> {
        return repo.getVersion(isFetch)
    }
}
