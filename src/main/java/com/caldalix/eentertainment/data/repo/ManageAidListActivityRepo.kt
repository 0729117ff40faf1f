/*
 * Fetches one page of the user's products from MyMineService, passing 3 as the first argument to
 * getMyProductsList, and exposes the response as LiveData. getManageAid returns the same
 * MutableLiveData on every call and enqueues a request only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.caldalix.eentertainment.data.net.GetMyProductsListResponse
import com.caldalix.eentertainment.data.net.MyMineService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageAidListActivityRepo {

    private val dataManageAid = MutableLiveData<GetMyProductsListResponse>()

    fun getManageAid(isFetch: Boolean, userId: Int, page: Int, pageSize: Int): LiveData<GetMyProductsListResponse> {
        if (isFetch) {
            fetchManageAid(userId, page, pageSize)
        }
        return dataManageAid
    }

    private fun fetchManageAid(userId: Int, page: Int, pageSize: Int) {
        MyMineService.getInstance()?.getMyProductsList(3, userId, page, pageSize)
                ?.enqueue(object : Callback<GetMyProductsListResponse> {
                    override fun onFailure(call: Call<GetMyProductsListResponse>?, t: Throwable?) {

                    }

                    override fun onResponse(call: Call<GetMyProductsListResponse>?, response: Response<GetMyProductsListResponse>?) {
                        // Each body replaces the previous page rather than appending, and a null
                        // body, which Retrofit gives for a non-success HTTP status, leaves the
                        // last page in place.
                        response?.body()?.let { dataResponse ->
                            dataManageAid.value = dataResponse
                        }
                    }

                })
    }

}
