/*
 * Fetches the latest app version information and publishes only its data part through a LiveData.
 * getVersion sends the request only when isFetch is true, and it always returns the same instance.
 * MyVersionService.getInstance() is called without a null check, unlike the service lookups in the
 * other repos.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.net.GetLatestVersionModel
import com.caldalix.eentertainment.data.net.GetLatestVersionResponse
import com.caldalix.eentertainment.data.net.MyVersionService

import retrofit2.Call
import retrofit2.Response

/**
 * 主页的仓库类
 */
class Main2ActivityRepo {
    /**
     * app版本更新
     */
    private val dataVersion = MutableLiveData<GetLatestVersionModel>()
    fun getVersion(isFetch: Boolean): LiveData<GetLatestVersionModel> {
        if (isFetch) {
            fetchVersion()
        }
        return dataVersion
    }

    /**
     * 获取最新版本更新信息
     */
    private fun fetchVersion() {
        MyVersionService.getInstance().getLatestVersion().enqueue(object :
            retrofit2.Callback<GetLatestVersionResponse> {
            override fun onFailure(call: Call<GetLatestVersionResponse>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<GetLatestVersionResponse>,
                response: Response<GetLatestVersionResponse>
            ) {
                // The body is null for error replies. Only a reply whose success flag is true has
                // its data posted, so an unsuccessful reply or a network failure leaves
                // dataVersion unchanged.
                val body: GetLatestVersionResponse? = response.body()
                if (body != null) {
                    if (body.success) {
                        dataVersion.value = body.data
                    }
                }
            }

        })
    }

}
