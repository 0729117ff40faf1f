/*
 * Looks up a user's certification application result through a repository that is created on the
 * first getResult call and reused afterwards. The !! relies on that repository returning a
 * non-null LiveData.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.ApplicationResultResponse
import com.caldalix.eentertainment.data.repo.ApplyForCertificationActivityRepo

class ApplyForCertificationActivityViewModel:ViewModel() {
    private var repo:ApplyForCertificationActivityRepo? = null
    fun getResult(isFetch:Boolean,userId:Int):LiveData<ApplicationResultResponse>{
        if (repo == null){
            repo = ApplyForCertificationActivityRepo()
        }
        return repo?.getResult(isFetch, userId)!!
    }
}
