/*
 * Lists the stars a fan follows, passing paging straight to a repository that is created eagerly
 * when the ViewModel is built.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.StarFollowedByFanListActivityRepo

//明星粉丝时我的关注下的列表
class StarFollowedByFanListActivityViewModel : ViewModel() {
    private val repo = StarFollowedByFanListActivityRepo()

    fun getStar(isFetch: Boolean, userId: Int, page: Int, pageSize: Int) = repo.getStar(isFetch, userId, page, pageSize)
}
