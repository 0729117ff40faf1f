/*
 * Serves the user's topic list: loading topics, liking or disliking them, and deleting them. All
 * four calls go to one lazily created TopicFragmentRepo.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyTopicListActivityRepo
import com.caldalix.eentertainment.data.repo.TopicFragmentRepo

class MyTopicListActivityViewModel : ViewModel() {

    private var repo: MyTopicListActivityRepo? = null
    /**
     * The currentUserId and order values are forwarded unchanged. The first call to any method
     * here creates topicFragmentRepo.
     */
    fun getTopic(isFetch: Boolean, userId: Int, page: Int, pageSize: Int, type: Int, currentUserId: Int, order: Int) = topicFragmentRepo.getTopic(isFetch, userId, page, pageSize, type, currentUserId, order)

    private val topicFragmentRepo by lazy {
        TopicFragmentRepo()
    }

    /**
     * Here source is passed by name, while dislike passes the same values by position.
     */
    fun like(isFetch: Boolean, sourceId: Int, userId: Int, source: Int) = topicFragmentRepo.like(isFetch, sourceId, userId, source = source)

    fun dislike(isFetch: Boolean, sourceId: Int, userId: Int, source: Int) = topicFragmentRepo.dislike(isFetch, sourceId, userId, source)

    //删除话题
    fun deleteTopic(isFetch: Boolean, id:Int) = topicFragmentRepo.deleteTopic(isFetch,id)
}
