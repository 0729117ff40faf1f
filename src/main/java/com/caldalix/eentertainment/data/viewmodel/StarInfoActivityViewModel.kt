/*
 * Fetches one star's info by id through a repository created eagerly with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.StarInfoActivityRepo

//明星详情
class StarInfoActivityViewModel : ViewModel() {
    private val repo = StarInfoActivityRepo()

    fun getInfo(isFetch: Boolean, id: Int) = repo.getInfo(isFetch, id)
}
