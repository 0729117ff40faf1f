/*
 * Gives the fan list its pages by forwarding userId, page and pageSize to one repository created
 * with the ViewModel.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.MyFanListActivityRepo

class MyFanListActivityViewModel : ViewModel() {
    private val repo = MyFanListActivityRepo()

    fun getMyFanList(isFetch: Boolean, userId: Int, page: Int, pageSize: Int) = repo.getMyFanList(isFetch, userId, page, pageSize)
}
