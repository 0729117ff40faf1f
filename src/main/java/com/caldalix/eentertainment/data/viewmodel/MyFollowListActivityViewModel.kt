/*
 * Gives the follow list its pages by forwarding userId, page and pageSize to one repository
 * created with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyFollowListActivityRepo

class MyFollowListActivityViewModel : ViewModel() {
    private val repo = MyFollowListActivityRepo()

    fun getMyFollowList(isFetch: Boolean, userId: Int, page: Int, pageSize: Int) = repo.getMyFollowList(isFetch, userId, page, pageSize)

}
