/*
 * Returns the media list LiveData from a repository that getMedia creates on its first call and
 * reuses for every later call.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Media
import com.caldalix.eentertainment.data.repo.MediaFragmentRepo

class MediaFragmentViewModel : ViewModel() {
    private var repo: MediaFragmentRepo? = null

    fun getMedia(isFetch: Boolean): LiveData<List<Media>> {
        if (repo == null)
            repo = MediaFragmentRepo()
        return repo!!.getMedia(isFetch)
    }
}
