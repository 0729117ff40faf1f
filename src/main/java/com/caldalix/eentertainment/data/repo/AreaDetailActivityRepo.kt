/*
 * Loads a branch's detail, its trainee list and two kinds of branch news, and publishes each
 * through its own LiveData holder for a detail screen. Each public getter can start a Retrofit
 * request and always returns the same holder, so observers get the result whenever the call
 * finishes. List responses are turned into Trainee or AreaVideo models by an AsyncTask, off the
 * main thread, and set back on the main thread in onPostExecute. A failed call, a null body or a
 * response whose success flag is false leaves the holder's previous value in place.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.AreaVideo
import com.caldalix.eentertainment.data.Trainee
import com.caldalix.eentertainment.data.net.GetAppTraineeListModel
import com.caldalix.eentertainment.data.net.GetAppTraineeListResponse
import com.caldalix.eentertainment.data.net.GetBranchInfoModel
import com.caldalix.eentertainment.data.net.GetBranchInfoResponse
import com.caldalix.eentertainment.data.net.GetBranchNewsModel
import com.caldalix.eentertainment.data.net.GetBranchNewsResponse
import com.caldalix.eentertainment.data.net.MyBranchService
import com.caldalix.eentertainment.data.net.MyTraineeService
import com.caldalix.eentertainment.util.toDuration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every instance owns its own four holders, so screens that need to see the same results must
 * share one instance.
 */
class AreaDetailActivityRepo {

    /**
     * Created without an initial value, so observers are not called until the first successful
     * response arrives.
     */
    private val dataDetail = MutableLiveData<GetBranchInfoModel?>()
    private val dataTrainees = MutableLiveData<List<Trainee>?>()
    private val dataPromotionalVideo = MutableLiveData<List<AreaVideo>?>()
    private val dataLearning = MutableLiveData<List<AreaVideo>?>()

    /**
     * With isFetch false no request is made and the caller simply observes the last detail, if
     * any.
     */
    fun getDetail(isFetch: Boolean, branchId: Int): LiveData<GetBranchInfoModel?> {
        if (isFetch) {
            fetchDetail(branchId)
        }
        return dataDetail
    }

    private fun fetchDetail(branchId: Int) {
        // If the service instance is null, nothing is sent and the holder stays as it was.
        MyBranchService.instance?.getBranchInfo(branchId)?.enqueue(object : Callback<GetBranchInfoResponse?> {
            override fun onResponse(call: Call<GetBranchInfoResponse?>, response: Response<GetBranchInfoResponse?>) {
                response.body()?.apply {
                    // Only a body whose success flag is true replaces the detail, so a rejected
                    // request keeps the old detail on screen.
                    if (success) {
                        dataDetail.value = data
                    }
                }
            }

            // Failures are dropped and observers get no notification.
            override fun onFailure(call: Call<GetBranchInfoResponse?>, t: Throwable) {

            }

        })
    }

    fun getTrainees(isFetch: Boolean, userId: Int, branchId: Int): LiveData<List<Trainee>?> {
        if (isFetch) {
            fetchTrainees(userId, branchId)
        }
        return dataTrainees
    }

    private fun fetchTrainees(userId: Int, branchId: Int) {
        // Retrofit on Android runs this callback on the main thread, so the mapping below is moved
        // onto an AsyncTask.
        MyTraineeService.getInstance()?.getAppTraineeList(1, 30, userId, branchId)?.enqueue(object : Callback<GetAppTraineeListResponse?> {
            @SuppressLint("StaticFieldLeak")
            override fun onResponse(call: Call<GetAppTraineeListResponse?>, response: Response<GetAppTraineeListResponse?>) {
                response.body()?.apply {
                    if (success) {
                        // doInBackground runs off the main thread, and onPostExecute runs on the
                        // main thread, which is where setting value is allowed.
                        object : AsyncTask<List<GetAppTraineeListModel?>?, Void, List<Trainee>?>() {
                            override fun doInBackground(vararg p0: List<GetAppTraineeListModel?>?): List<Trainee>? {
                                val traineeList = arrayListOf<Trainee>()
                                // A null data list gives an empty list rather than null, and null
                                // entries are skipped: for example, [A, null, B] yields two
                                // trainees.
                                p0[0]?.forEach {
                                    it?.apply {
                                        // A null userUrl or name becomes an empty string, and
                                        // isNew is always false here.
                                        traineeList.add(Trainee(
                                                id = id,
                                                img = userUrl ?: "",
                                                isNew = false,
                                                name = name ?: ""
                                        ))
                                    }
                                }
                                return traineeList
                            }

                            /**
                             * The result is never null here, because doInBackground always returns
                             * a list.
                             */
                            override fun onPostExecute(result: List<Trainee>?) {
                                dataTrainees.value = result
                            }
                        }.execute(data)
                    }
                }
            }

            override fun onFailure(call: Call<GetAppTraineeListResponse?>, t: Throwable) {
            }

        })
    }

    /**
     * The parameter order is branchId then userId, the reverse of getTrainees, so check call sites
     * when changing either one.
     */
    fun getPromotionalVideo(isFetch: Boolean, branchId: Int, userId: Int): LiveData<List<AreaVideo>?> {
        if (isFetch) {
            fetchPromotionalVideo(branchId, userId)
        }
        return dataPromotionalVideo
    }

    private fun fetchPromotionalVideo(branchId: Int, userId: Int) {
        // Going by the getBranchNews parameters used in AreaVideoListActivityRepo, this asks for
        // page 1 with a page size of 2 and type 0. fetchLearning differs only in passing type 1.
        MyBranchService.instance?.getBranchNews(branchId, 1, 2, userId, 0)

                ?.enqueue(object : Callback<GetBranchNewsResponse?> {
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetBranchNewsResponse?>, response: Response<GetBranchNewsResponse?>) {
                        response.body()?.apply {
                            if (success) {
                                // The mapping is the same as in fetchLearning, so any field change
                                // has to be made in both places.
                                object : AsyncTask<List<GetBranchNewsModel?>?, Void, List<AreaVideo>?>() {
                                    override fun doInBackground(vararg p0: List<GetBranchNewsModel?>?): List<AreaVideo>? {
                                        val videoList = arrayListOf<AreaVideo>()
                                        p0[0]?.forEach {
                                            it?.apply {
                                                videoList.add(AreaVideo(
                                                        id = contentId,
                                                        imgUrl = hp ?: vp ?: picUrl ?: "",
                                                        title = title ?: "",
                                                        time = updateTime ?: "",
                                                        author = author ?: "",
                                                        play = hits,
                                                        videoUrl = videoUrl ?: "",
                                                        likeCount = likes,
                                                        isFree = isShowForVip == 0,
                                                        duration = videoTime.toDuration()
                                                ))
                                            }
                                        }
                                        return videoList
                                    }

                                    /**
                                     * Promotional results go only to dataPromotionalVideo.
                                     * Overlapping fetches overwrite each other, and whichever
                                     * finishes last wins.
                                     */
                                    override fun onPostExecute(result: List<AreaVideo>?) {
                                        dataPromotionalVideo.value = result
                                    }

                                }.execute(data)
                            }
                        }

                    }

                    override fun onFailure(call: Call<GetBranchNewsResponse?>, t: Throwable) {
                    }

                })
    }

    /**
     * Same contract as getPromotionalVideo, but backed by dataLearning.
     */
    fun getLearning(isFetch: Boolean, branchId: Int, userId: Int): LiveData<List<AreaVideo>?> {
        if (isFetch) {
            fetchLearning(branchId, userId)
        }
        return dataLearning
    }

    private fun fetchLearning(branchId: Int, userId: Int) {
        // Type 1 is what separates these results from the promotional ones. Page 1 and page size 2
        // are the same.
        MyBranchService.instance?.getBranchNews(branchId, 1, 2, userId, 1)
                ?.enqueue(object : Callback<GetBranchNewsResponse?> {
                    @SuppressLint("StaticFieldLeak")
                    override fun onResponse(call: Call<GetBranchNewsResponse?>, response: Response<GetBranchNewsResponse?>) {
                        response.body()?.apply {
                            if (success) {
                                object : AsyncTask<List<GetBranchNewsModel?>?, Void, List<AreaVideo>?>() {
                                    override fun doInBackground(vararg p0: List<GetBranchNewsModel?>?): List<AreaVideo>? {
                                        val videoList = arrayListOf<AreaVideo>()
                                        p0[0]?.forEach {
                                            it?.apply {
                                                videoList.add(AreaVideo(
                                                        id = contentId,
                                                        imgUrl = hp ?: vp ?: picUrl ?: "",
                                                        title = title ?: "",
                                                        time = updateTime ?: "",
                                                        author = author ?: "",
                                                        play = hits,
                                                        videoUrl = videoUrl ?: "",
                                                        likeCount = likes,
                                                        isFree = isShowForVip == 0,
                                                        duration = videoTime.toDuration()
                                                ))
                                            }
                                        }
                                        return videoList
                                    }

                                    override fun onPostExecute(result: List<AreaVideo>?) {
                                        // Learning results go only to dataLearning.
                                        dataLearning.value = result
                                    }

                                }.execute(data)
                            }
                        }

                    }

                    // Failures are dropped, so the learning list keeps its last value.
                    override fun onFailure(call: Call<GetBranchNewsResponse?>, t: Throwable) {
                    }

                })
    }
}
