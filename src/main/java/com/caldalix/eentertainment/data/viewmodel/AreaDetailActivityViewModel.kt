/*
 * Collects data for one branch screen. Details, trainees, promotional videos and learning videos
 * come from one AreaDetailActivityRepo, and getIsFree reads content details from a
 * NewsDetailActivityRepo. Both repositories are built eagerly when the ViewModel is constructed.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.AreaVideo
import com.caldalix.eentertainment.data.Trainee
import com.caldalix.eentertainment.data.net.GetBranchInfoModel
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.repo.AreaDetailActivityRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo

class AreaDetailActivityViewModel:ViewModel() {
    private val repo = AreaDetailActivityRepo()
    /**
     * These four branch methods return LiveData with nullable content, unlike getIsFree, so their
     * observers must handle null.
     */
    fun getDetail(isFetch:Boolean,branchId:Int):LiveData<GetBranchInfoModel?>{
        return repo.getDetail(isFetch,branchId)
    }
    fun getTrainees(isFetch:Boolean,userId:Int,branchId:Int):LiveData<List<Trainee>?>{
        return repo.getTrainees(isFetch,userId,branchId)
    }
    fun getPromotionalVideo(isFetch:Boolean,branchId: Int,userId: Int):LiveData<List<AreaVideo>?>{
        return repo.getPromotionalVideo(isFetch,branchId,userId)
    }
    fun getLearning(isFetch: Boolean,branchId: Int,userId: Int):LiveData<List<AreaVideo>?>{
        return repo.getLearning(isFetch,branchId,userId)
    }
    private val newsDetailActivityRepo = NewsDetailActivityRepo()
    /**
     * Calls getNews with contentId then userId, and no branch id is involved.
     */
    fun getIsFree(isFetch: Boolean,contentId: Int,userId: Int):LiveData<GetCommoncontentDetilResponse>{
        return newsDetailActivityRepo.getNews(isFetch,contentId,userId)
    }
}
