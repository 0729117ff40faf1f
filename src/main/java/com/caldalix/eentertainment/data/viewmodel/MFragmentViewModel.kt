/*
 * Gives one fragment a single access point for several kinds of data. Each call is forwarded, with
 * its isFetch flag and ids unchanged, to one of four repository objects, and the LiveData that
 * repository returns is handed back. Nothing is cached here; the ViewModel only owns the
 * repositories, so they live as long as it does.
 */
package com.caldalix.eentertainment.data.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import com.caldalix.eentertainment.data.Mds
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.net.GetAppTraineeListResponse
import com.caldalix.eentertainment.data.net.GetCommoncontentDetilResponse
import com.caldalix.eentertainment.data.repo.MFragmentRepo
import com.caldalix.eentertainment.data.repo.NewsDetailActivityRepo
import com.caldalix.eentertainment.data.repo.Splash2ActivityRepo
import com.caldalix.eentertainment.data.repo.TraineeRankingListActivityRepo

class  MFragmentViewModel : ViewModel() {

    /**
     * Created on first use under Kotlin's default synchronized lazy. This one repository backs six
     * of the methods below.
     */
    private val repo by lazy { MFragmentRepo()  }

   private val splash2ActivityRepo by lazy {  Splash2ActivityRepo() }

    private val traineeRankingListActivityRepo by lazy {  TraineeRankingListActivityRepo() }


    /**
     * Unlike the lazy fields above, this is built as soon as the ViewModel is constructed, even if
     * getNews is never called.
     */
    private val newsDetailActivityRepo = NewsDetailActivityRepo()

    fun getMds(isFetch: Boolean): LiveData<List<Mds>> {
        return repo.getMds(isFetch)
    }

    fun getTraineeNews(isFetch: Boolean, userId: Int): LiveData<List<Mds>> {
        return repo.getTraineeNews(isFetch, userId)
    }

    fun getTraineeVideo(isFetch: Boolean, userId: Int): LiveData<List<Mds>> {
        return repo.getTraineeVideo(isFetch, userId)
    }

    fun getBanner(isFetch: Boolean, userId: Int, addName: Int, page: Int, pageSize: Int): LiveData<GetAdsForAppResponse> {
        return splash2ActivityRepo.getBanner(isFetch, userId, addName, page, pageSize)
    }

    fun getTraineeList(isFetch: Boolean, page: Int, pageSize: Int, userId: Int, branchId: Int): LiveData<GetAppTraineeListResponse> {
        return traineeRankingListActivityRepo.getTraineeList(isFetch, page, pageSize, userId, branchId)
    }

    fun getReview(isFetch: Boolean, userId: Int): LiveData<Mds> {
        return repo.getReview(isFetch, userId)
    }

    fun getAreas(isFetch: Boolean): LiveData<List<Mds>> {
        return repo.getAreas(isFetch)
    }

    /**
     * The LiveData's value type is nullable, so observers must handle a null value.
     */
    fun getAdBetween(isFetch: Boolean, userId: Int): LiveData<GetAdsForAppModel?> {
        return repo.getAdBetween(isFetch, userId)
    }

    fun getNews(isFetch: Boolean, contentId: Int, userId: Int): LiveData<GetCommoncontentDetilResponse>{
        return newsDetailActivityRepo.getNews(isFetch, contentId, userId)
    }
}
