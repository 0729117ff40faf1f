/*
 * Serves paged star news to a trainee homepage by forwarding all seven arguments, in the same
 * order, to a StarHomepageFragmentRepo that is created on first use.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetStarNewsResponse
import com.caldalix.eentertainment.data.repo.StarHomepageFragmentRepo

class TraineeHomepageFragmentViewModel : ViewModel(){
    private val starHomepageFragmentRepo by lazy {
        StarHomepageFragmentRepo()
    }

    fun getNews(isFet:Boolean, starId:Int,contentType:Int, page:Int, pageSize:Int, userId:Int, type:Int):LiveData<GetStarNewsResponse> {

        // The isFet flag is handed to the repository unchanged as its first argument.
        return starHomepageFragmentRepo.getNews(isFet, starId, contentType, page, pageSize, userId, type)
    }
}
