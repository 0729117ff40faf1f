/*
 * Exposes a user's message list and four delete or restore actions. All of them are forwarded to
 * one repository built with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Message
import com.caldalix.eentertainment.data.net.BaseMimcResponse
import com.caldalix.eentertainment.data.repo.MessageListFragmentRepo

class MessageListFragmentViewModel : ViewModel() {

    /**
     * Declared var but assigned only here, so every call uses this one instance.
     */
    private var repo: MessageListFragmentRepo = MessageListFragmentRepo()

    fun getMessage(isFetch: Boolean, userId: Int): LiveData<List<Message>> {
        return repo.getMessage(isFetch, userId)
    }

    /**
     * The plain variants take an account string and the Group variants take a topicId. Both pass
     * the caller's token through unchanged and return the repository's BaseMimcResponse LiveData.
     */
    fun deleteMsg(isFetch: Boolean, token: String, account: String): LiveData<BaseMimcResponse> {
        return repo.deleteMsg(isFetch, token, account)
    }
    fun deleteGroupMsg(isFetch: Boolean, token: String, topicId: String): LiveData<BaseMimcResponse> {
        return repo.deleteGroupMsg(isFetch, token, topicId)
    }
    fun restoreMsg(isFetch: Boolean, token: String, account: String): LiveData<BaseMimcResponse> {
        return repo.restoreMsg(isFetch, token, account)
    }
    fun restoreGroupMsg(isFetch: Boolean, token: String, topicId: String): LiveData<BaseMimcResponse> {
        return repo.restoreGroupMsg(isFetch, token, topicId)
    }
}
