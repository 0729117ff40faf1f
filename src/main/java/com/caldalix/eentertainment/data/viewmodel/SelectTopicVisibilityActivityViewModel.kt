/*
 * Provides the list of topic visibility options by delegating to a repository.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.TopicVisibility
import com.caldalix.eentertainment.data.repo.SelectTopicVisibilityActivityRepo

class SelectTopicVisibilityActivityViewModel : ViewModel() {

    /**
     * Null until the first getTopicVisibility call creates it; that instance is reused on later
     * calls.
     */
    private var repo: SelectTopicVisibilityActivityRepo? = null

    fun getTopicVisibility(isFetch: Boolean): LiveData<List<TopicVisibility>> {
        if (repo == null) {
            repo = SelectTopicVisibilityActivityRepo()
        }
        return repo!!.getTopicVisibility(isFetch)
    }
}
