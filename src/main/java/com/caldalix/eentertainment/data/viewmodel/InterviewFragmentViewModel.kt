/*
 * Forwards paged content requests to a MediaTabbedFragmentRepo and returns its LiveData directly.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.net.GetCommoncontentListResponse
import com.caldalix.eentertainment.data.repo.MediaTabbedFragmentRepo

class InterviewFragmentViewModel: ViewModel() {

    private var mediaTabbedFragmentRepo: MediaTabbedFragmentRepo? = null

    fun getNews(isFetch:Boolean,sectionName:Int,page:Int,pageSize:Int,userId:Int):LiveData<GetCommoncontentListResponse>{
        // Creates the repo on first use and keeps it for later calls. The !! on the next line
        // relies on this check having just run within the same call.
        if (mediaTabbedFragmentRepo==null)mediaTabbedFragmentRepo = MediaTabbedFragmentRepo()
        return mediaTabbedFragmentRepo!!.getNews(isFetch,sectionName,page,pageSize,userId)
    }

}
