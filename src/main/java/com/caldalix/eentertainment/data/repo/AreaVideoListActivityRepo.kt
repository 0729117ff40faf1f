/*
 * Fetches one page of branch news with the caller's page, page size, user and type, and publishes
 * the raw response body through a single LiveData.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetBranchNewsResponse
import com.caldalix.eentertainment.data.net.MyBranchService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AreaVideoListActivityRepo {
    private val dataVideo = MutableLiveData<GetBranchNewsResponse?>()
    /**
     * The same holder is returned on every call. Each fetched page replaces the previous response,
     * so a caller that shows several pages must merge them itself.
     */
    fun getVideo(isFetch: Boolean, branchId: Int, page: Int, pageSize: Int, userId: Int, type: Int): LiveData<GetBranchNewsResponse?> {
        if (isFetch) {
            fetchVideo(branchId, page, pageSize, userId, type)
        }
        return dataVideo
    }

    private fun fetchVideo(branchId: Int, page: Int, pageSize: Int, userId: Int, type: Int) {
        MyBranchService.instance?.getBranchNews(branchId, page, pageSize, userId, type)
                ?.enqueue(object : Callback<GetBranchNewsResponse?> {
                    override fun onResponse(call: Call<GetBranchNewsResponse?>, response: Response<GetBranchNewsResponse?>) {
                        // No success check happens here: a null body or an unsuccessful response
                        // is posted as it is, so observers must handle null and check the flag
                        // themselves.
                        dataVideo.value = response.body()
                    }

                    override fun onFailure(call: Call<GetBranchNewsResponse?>, t: Throwable) {
                    }
                })
    }
}
