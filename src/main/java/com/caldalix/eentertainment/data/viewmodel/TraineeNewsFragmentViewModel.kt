/*
 * Serves paged star news to a trainee news list by forwarding every argument, in order, to a
 * lazily created StarHomepageFragmentRepo.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.repo.StarHomepageFragmentRepo

class TraineeNewsFragmentViewModel : ViewModel(){

    private val starHomepageFragmentRepo by lazy {
        StarHomepageFragmentRepo()
    }

    fun getNews(isFet: Boolean, starId:Int, contentType:Int, page:Int, pageSize:Int, userId:Int, type:Int) :LiveData<GetStarNewsResponse>{
        // This is the same delegation that TraineeHomepageFragmentViewModel performs.
        return starHomepageFragmentRepo.getNews(isFet, starId, contentType, page, pageSize, userId, type)

    }

}
