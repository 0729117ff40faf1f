/*
 * Hands URL requests straight to AboutMdsActivityRepo, which is built lazily on the first getUrl
 * call and then reused.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.repo.AboutMdsActivityRepo

class AboutMdsActivityViewModel:ViewModel() {
    private val aboutMdsActivityRepo by lazy { AboutMdsActivityRepo() }
    fun getUrl(isFetch:Boolean,userId:Int):LiveData<String>{
        return aboutMdsActivityRepo.getUrl(isFetch,userId)
    }
}
