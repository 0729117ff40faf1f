/*
 * Supplies the search screen's history list by forwarding to a repository that is built lazily on
 * the first call and reused afterwards.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.caldalix.eentertainment.data.HistorySearch
import com.caldalix.eentertainment.data.repo.SearchActivityRepo

class SearchActivityViewModel : ViewModel() {

    private val repo by lazy {
        SearchActivityRepo()
    }

    /**
     * The context is only handed on to the repository; this view model keeps no reference to it.
     */
    fun getHistorySearch(isFetch: Boolean, context: Context): LiveData<List<HistorySearch>> {
        return repo.getHistorySearch(isFetch, context)
    }
}
