/*
 * Gives the new-activity list its pages by forwarding page, pageSize and userId to one repository.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.NewActivityListActivityRepo

class NewActivityListActivityViewModel : ViewModel() {
    /**
     * repo is public, so callers can also reach the repository directly.
     */
    val repo = NewActivityListActivityRepo()

    fun getNewActivity(isFetch:Boolean,page:Int,pageSize:Int,userId:Int)=repo.getNewActivity(isFetch,page,pageSize,userId)
}
