/*
 * Forwards a text-topic post, with all six arguments in the same order, to a repository created
 * lazily the first time postTopic runs.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel
import com.caldalix.eentertainment.data.repo.EditTopicTextActivityRepo

class EditTopicTextActivityViewModel : ViewModel() {

    private val repo by lazy { EditTopicTextActivityRepo() }

    fun postTopic(
        isFetch: Boolean,
        starId: String,
        userId: Int,
        content: String,
        pictures: String,
        type: Int
    ) = this.repo.postTopic(isFetch, starId, userId, content, pictures, type)
}
