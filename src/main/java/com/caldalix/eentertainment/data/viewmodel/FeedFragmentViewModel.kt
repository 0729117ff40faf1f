/*
 * Supplies a feed screen with its list from a FeedFragmentRepo that is made on the first getFeed
 * call and kept for later calls.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Feed
import com.caldalix.eentertainment.data.repo.FeedFragmentRepo

class FeedFragmentViewModel : ViewModel() {
    private var repo: FeedFragmentRepo? = null

    fun getFeed(isFetch: Boolean): LiveData<List<Feed>> {
        if (repo == null) {
            repo = FeedFragmentRepo()
        }
        return repo!!.getFeed(isFetch)
    }
}
