/*
 * Loads the star lists used when picking a star for a topic, and exposes each one through a
 * LiveData that callers observe. Each public getter may start a fetch, but it always returns the
 * same holder, so results arrive later through observation and not as return values. A relatedType
 * of 2 sends both lists to MyTraineeService, and any other value sends them to MyFanService. The
 * followed list is reshaped on an AsyncTask into display rows between two label rows, while the
 * unfollowed page is posted as the raw response body.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetAidTrainneModel
import com.caldalix.eentertainment.data.net.GetAidTrainneResponse
import com.caldalix.eentertainment.data.net.GetFollowStarsModel
import com.caldalix.eentertainment.data.net.GetFollowStarsResponse
import com.caldalix.eentertainment.data.net.GetNoAidStarResponse
import com.caldalix.eentertainment.data.net.MyFanService
import com.caldalix.eentertainment.data.net.MyTraineeService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectTopicStarListActivityRepo{

    /**
     * Holds the display rows for the followed list; it is internal rather than private, so other
     * code in the module can read or set it directly.
     */
    internal val dataFollowedStar = MutableLiveData<List<SelectTopicStar>>()
    /**
     * Typed as BaseResponse because both services' response types are posted into it.
     */
    private val dataUnfollowedStar = MutableLiveData<BaseResponse>()

    /**
     * With isFetch false this only hands back the holder, so observers get the last posted value
     * and no request is made; each true call starts a new request, and when requests overlap the
     * last one to finish sets the value.
     */
    fun getFollowedStar(isFetch: Boolean, userId: Int,relatedType: Int,starName: String): LiveData<List<SelectTopicStar>>{
        if(isFetch){
            fetchFollowedStar(userId,relatedType,starName)
        }
        return dataFollowedStar
    }

    private fun fetchFollowedStar(userId: Int, relatedType: Int, starName: String) {
        if (relatedType == 2) {
            // Fetches page 1 with a size of 1000 in one call; fetchUnfollowedStar puts page and
            // pageSize in the same first two slots, and the fourth argument is 1 here and 2 there,
            // which is what separates the two lists.
            MyTraineeService.getInstance()?.getAidTrainne(
                1,
                1000,
                userId,
                1,
                starName
            )?.enqueue(object : Callback<GetAidTrainneResponse> {
                override fun onFailure(call: Call<GetAidTrainneResponse>, t: Throwable) {
                    // Retrofit delivers callbacks on the main thread on Android, so assigning
                    // value directly is allowed; observers must handle the null.
                    dataFollowedStar.value = null
                }

                override fun onResponse(
                    call: Call<GetAidTrainneResponse>,
                    response: Response<GetAidTrainneResponse>
                ) {
                    val body = response.body()
                    // A null body (non-2xx status) or success false posts nothing, so the holder
                    // keeps its previous value.
                    if (body != null && body.success) {
                        @SuppressLint("StaticFieldLeak")
                        val task = object :
                            AsyncTask<List<GetAidTrainneModel?>?, Void, List<SelectTopicStar>>() {
                            // Runs off the main thread and builds the rows: a label row, one
                            // type-2 row per non-null model, then a second label row; for example,
                            // data of [a, null, b] gives four rows, and null data gives only the
                            // two label rows.
                            override fun doInBackground(vararg p0: List<GetAidTrainneModel?>?): List<SelectTopicStar> {
                                var list = ArrayList<SelectTopicStar>()
                                // Label rows pass 1 as the first argument and 0 as the id, while
                                // star rows pass 2, so observers can tell the two kinds apart.
                                list.add(SelectTopicStar(1, 0, "已关注明星", false, ""))
                                val pList = p0[0]
                                if (pList != null) {
                                    for (model in pList) {
                                        // Null models are skipped, and a null name or avatar
                                        // becomes an empty string, so no row carries null text.
                                        if (model != null) {
                                            list.add(
                                                SelectTopicStar(
                                                    2,
                                                    model.id,
                                                    model.name ?: "",
                                                    false,
                                                    avatar = model.userUrl ?: ""
                                                )
                                            )
                                        }
                                    }
                                }

                                list.add(SelectTopicStar(1, 0, "未关注明星", false, ""))
                                return list
                            }

                            // onPostExecute runs on the main thread, which is where setting value
                            // is allowed.
                            override fun onPostExecute(result: List<SelectTopicStar>?) {
                                dataFollowedStar.value = result
                            }

                        }
                        task.execute(body.data)
                    }
                }
            })
        } else {
            // Fan path: the same page 1, size 1000 fetch, but the service takes userId first and
            // the search name last, and rows are built from starId, starName and picUrl instead of
            // id, name and userUrl.
            MyFanService.getInstance()?.getFollowStars(userId, 1, 1000, starName)
                ?.enqueue(object : Callback<GetFollowStarsResponse> {
                    override fun onFailure(call: Call<GetFollowStarsResponse>, t: Throwable) {
                        dataFollowedStar.value = null
                    }

                    override fun onResponse(
                        call: Call<GetFollowStarsResponse>,
                        response: Response<GetFollowStarsResponse>
                    ) {
                        val body = response.body()
                        if (body != null && body.success) {
                            @SuppressLint("StaticFieldLeak")
                            val task = object :
                                AsyncTask<List<GetFollowStarsModel?>?, Void, List<SelectTopicStar>>() {
                                override fun doInBackground(vararg p0: List<GetFollowStarsModel?>?): List<SelectTopicStar> {
                                    var list = ArrayList<SelectTopicStar>()
                                    list.add(SelectTopicStar(1, 0, "已关注明星", false, ""))
                                    val pList = p0[0]
                                    if (pList != null) {
                                        for (model in pList) {
                                            if (model != null) {
                                                list.add(
                                                    SelectTopicStar(
                                                        2,
                                                        model.starId,
                                                        model.starName ?: "",
                                                        false,
                                                        avatar = model.picUrl ?: ""
                                                    )
                                                )
                                            }
                                        }
                                    }
                                    list.add(SelectTopicStar(1, 0, "未关注明星", false, ""))
                                    return list
                                }

                                override fun onPostExecute(result: List<SelectTopicStar>?) {
                                    dataFollowedStar.value = result
                                }
                            }
                            task.execute(body.data)
                        }
                    }
                })
        }
    }

    /**
     * Paged counterpart of getFollowedStar: page, pageSize and trainneName go straight into the
     * request, and the result is not reshaped.
     */
    fun getUnfollowedStar(isFetch: Boolean,
                          userId: Int, page: Int, pageSize: Int, relatedType: Int,trainneName: String
    ): LiveData<BaseResponse>{
        if(isFetch){
            fetchUnfollowedStar(userId, page, pageSize, relatedType,trainneName)
        }
        return dataUnfollowedStar
    }

    private fun fetchUnfollowedStar(userId: Int, page: Int, pageSize: Int, relatedType: Int,trainneName: String) {
        // relatedType 2 reuses getAidTrainne with 2 in the fourth slot; any other value calls
        // getNoAidStar.
        if (relatedType == 2) {
            MyTraineeService.getInstance()?.getAidTrainne(
                page,
                pageSize,
                userId,
                2,
                trainneName
            )?.enqueue(object : Callback<GetAidTrainneResponse> {
                override fun onFailure(call: Call<GetAidTrainneResponse>, t: Throwable) {
                    dataUnfollowedStar.value = null
                }

                override fun onResponse(
                    call: Call<GetAidTrainneResponse>,
                    response: Response<GetAidTrainneResponse>
                ) {
                    // Retrofit's body() is null for non-2xx statuses, so observers can see null
                    // here as well as on failure; the posted object is a GetAidTrainneResponse, so
                    // observers cast from BaseResponse to read its fields.
                    dataUnfollowedStar.value = response.body()
                }
            })
        } else {
            MyFanService.getInstance()?.getNoAidStar(userId, page, pageSize, trainneName)?.enqueue(
                object : Callback<GetNoAidStarResponse> {
                    override fun onFailure(call: Call<GetNoAidStarResponse>, t: Throwable) {
                        dataUnfollowedStar.value = null
                    }

                    override fun onResponse(
                        call: Call<GetNoAidStarResponse>,
                        response: Response<GetNoAidStarResponse>
                    ) {
                        dataUnfollowedStar.value = response.body()
                    }
                })
        }
    }
}
